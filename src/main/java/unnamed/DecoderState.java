package unnamed;

import java.io.InputStream;

/**
 * Working state of the JPEG decoder: input buffer, tables, frame and scan headers and the planes.
 */
final class DecoderState {
	InputStream source;
	byte[] input;
	int mark, total, index;
	byte[] output;
	int bitCount;
	boolean done, eof, ready, closed;
	int pending;
	int depth;
	LayoutEntry header;
	RowSpec primary, secondary;
	TreeNode[] layers = new TreeNode[6];
	TreeNode[] backLayers = new TreeNode[6];
	CharCell palette;
	TaggedBytes frame;
	ByteFive[] handlers = new ByteFive[4];
	int[] offsets = new int[4];
	int[] lengths = new int[4];
	int[] counts = new int[3];
	int width, height, position, limit;
	int[] codeLengths = new int[130];
	int[] codeTable = new int[64];
	int[] buffer = new int[64];
	YuvPlanes context;

	DecoderState(JpegDecoder decoder) {
	}
}
