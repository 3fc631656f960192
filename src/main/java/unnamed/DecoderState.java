/*
 * Holds the working state of one JPEG decode: the source stream and its buffered bytes, the bit
 * position in the scan data, the quantisation and Huffman tables, the frame and scan headers,
 * per-component sampling factors and the output planes.
 */
package unnamed;

import java.io.InputStream;

/**
 * Working state of the JPEG decoder: input buffer, tables, frame and scan headers and the planes.
 */
final class DecoderState {
	InputStream source;
	byte[] input;
	int inputPosition, inputLength, scanDataLength;
	byte[] scanData;
	int bitPosition;
	boolean done, restartsEnabled, ready, closed;
	int marker;
	int restartInterval;
	LayoutEntry quantTables;
	RowSpec dcTables, acTables;
	TreeNode[] dcTrees = new TreeNode[6];
	TreeNode[] acTrees = new TreeNode[6];
	CharCell frameHeader;
	TaggedBytes scanHeader;
	ByteFive[] components = new ByteFive[4];
	int[] horizontalScales = new int[4];
	int[] verticalScales = new int[4];
	/**
	 * JPEG codes each block's DC coefficient as a difference from the previous block of the same
	 * component, so each component keeps its own running value here.
	 */
	int[] dcPredictors = new int[3];
	int width, height, mcuX, mcuY;
	int[] coefficients = new int[130];
	/**
	 * Each of these holds one 8x8 block, which is 64 values.
	 */
	int[] zigzagCoefficients = new int[64];
	int[] samples = new int[64];
	YuvPlanes planes;

	DecoderState(JpegDecoder decoder) {
	}
}
