package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * A small baseline JPEG decoder producing grayscale or YCbCr-to-RGB planes.
 */
public final class JpegDecoder {
    public DecoderState state = new DecoderState(this);
    private FlagHolder currentCode;

    public JpegDecoder() {
        for (int i = 0; i < 6; i++) {
            state.dcTrees[i] = null;
            state.acTrees[i] = null;
        }
        state.restartInterval = 0;
        state.restartsEnabled = false;
        state.planes = new YuvPlanes();
        state.ready = false;
        state.closed = false;

        state.inputPosition = 1024 * 10;
        state.inputLength = 1024 * 10;
        state.scanDataLength = 1024;
        state.input = new byte[state.inputLength];
    }

    /**
     * Decodes a JPEG image from the stream. For three components, converts YCbCr to RGB.
     *
     * @return 0 when complete, otherwise an error code.
     */
    public final char decodeImage(InputStream stream) {
        char r;
        int i;
        int j;
        int k;
        int q;
        int code;
        int len;
        int idx;
        int huffCode;

        state.source = stream;
        if (state.source == null) {
            return '\u0001';
        }

        state.quantTables = new LayoutEntry(this);
        state.quantTables.count = 0;
        state.quantTables.items = new PayloadBuffer[4];

        state.acTables = new RowSpec(this);
        state.acTables.count = 0;
        state.acTables.items = new StreamBuffer[4];
        state.dcTables = new RowSpec(this);
        state.dcTables.count = 0;
        state.dcTables.items = new StreamBuffer[4];

        if ((r = readWord()) != 0xFFD8) {
            return (char) 68;
        }

        while (!state.done) {
            if ((r = readByte()) == 0xFF) {
                while ((r = readByte()) == 0xFF);
                state.marker = r;
            } else {
                return (char) 83;
            }

            switch (state.marker) {
                case 0x01:
                    return '9';

                case 0xc0: {
                    state.frameHeader = new CharCell();
                    readWord();
                    readByte();
                    state.frameHeader.height = readWord();
                    state.frameHeader.width = readWord();
                    state.frameHeader.componentCount = (byte) readByte();
                    if (state.frameHeader.componentCount != 1 && state.frameHeader.componentCount != 3) {
                        return '\u0002';
                    }
                    state.frameHeader.components = new BytePair[state.frameHeader.componentCount];
                    for (i = 0; i < state.frameHeader.componentCount; i++) {
                        state.frameHeader.components[i] = new BytePair();
                        readByte();
                        state.frameHeader.components[i].samplingFactors = (byte) readByte();
                        state.frameHeader.components[i].quantTableId = (byte) readByte();
                    }
                    continue;
                }

                case 0xC1:
                case 0xC2:
                case 0xC3:
                    return '\u001b';

                case 0xc4: {
                    CipherState tableHeader = new CipherState();
                    tableHeader.length = readWord();
                    q = tableHeader.length;
                    q -= 2;
                    while (q > 0) {
                        tableHeader.classAndId = (byte) readByte();
                        boolean isAc = (tableHeader.classAndId & 0x10) != 0;
                        byte tableId = (byte) (tableHeader.classAndId & 0xf);
                        if (0 != ((tableHeader.classAndId & 0xe0))) {
                            break;
                        }

                        code = 0;
                        for (k = 0; k < 0x10; k++) {
                            tableHeader.codeCounts[k] = (byte) readByte();
                            code += tableHeader.codeCounts[k];
                        }
                        if (code <= 0) {
                            return '\u0002';
                        }
                        if (isAc ? state.acTables.count >= state.acTables.items.length
                                : state.dcTables.count >= state.dcTables.items.length) {
                            return '\u0002';
                        }

                        StreamBuffer table = new StreamBuffer(this);
                        table.tableId = tableId;
                        table.symbols = new byte[code];
                        table.codeLengths = new byte[code];
                        table.codes = new char[code];
                        table.count = code;
                        for (k = 0; k < code; k++) {
                            table.symbols[k] = (byte) readByte();
                        }

                        idx = 0;
                        for (j = 0; j < 0x10; j++) {
                            for (k = 0; k < tableHeader.codeCounts[j]; k++) {
                                table.codeLengths[idx] = (byte) (j + 1);
                                idx++;
                            }
                        }

                        q -= (0x11 + code);
                        huffCode = 0;
                        table.codes[0] = (char) huffCode;
                        for (k = 1; k < code; k++) {
                            huffCode++;
                            huffCode <<= (table.codeLengths[k] - table.codeLengths[k - 1]);
                            table.codes[k] = (char) huffCode;
                        }

                        if (isAc) {
                            state.acTables.items[state.acTables.count++] = table;
                        } else {
                            state.dcTables.items[state.dcTables.count++] = table;
                        }
                    }
                    continue;
                }

                case 0xC5:
                    return '\u001c';
                case 0xC6:
                    return '\u001d';
                case 0xC7:
                    return '\u001e';
                case 0xC8:
                    return '\u001f';
                case 0xC9:
                    return ' ';
                case 0xCA:
                    return '!';
                case 0xCB:
                    return '"';
                case 0xCC:
                    return '&';
                case 0xCD:
                    return '#';
                case 0xCE:
                    return '$';
                case 0xCF:
                    return '%';
                case 0xD0:
                    return 'J';
                case 0xD1:
                    return 'K';
                case 0xD2:
                    return 'L';
                case 0xD3:
                    return 'M';
                case 0xD4:
                    return 'N';
                case 0xD5:
                    return 'O';
                case 0xD6:
                    return 'P';
                case 0xD7:
                    return 'Q';
                case 0xd8:
                    return '\b';

                case 0xd9:
                    state.done = true;
                    continue;

                case 0xda: {
                    state.scanHeader = new TaggedBytes();
                    readWord();
                    state.scanHeader.componentCount = (byte) readByte();
                    if (state.frameHeader == null || state.scanHeader.componentCount < 1 || state.scanHeader.componentCount > state.frameHeader.componentCount) {
                        return '\u0002';
                    }
                    state.scanHeader.data = new byte[2 * state.scanHeader.componentCount];
                    for (i = 0; i < (state.scanHeader.componentCount << 1); i++) state.scanHeader.data[i] = (byte) readByte();
                    for (i = 0; i < 3; i++) readByte();
                    int maxH = 0, maxV = 0;
                    state.mcuX = 0;
                    state.mcuY = 0;
                    state.bitPosition = 0;
                    code = 0;
                    len = 0;
                    state.width = 0;
                    state.height = 0;
                    for (i = 0; i < 3; i++) state.dcPredictors[i] = 0;
                    state.horizontalScales[1] = 1;
                    state.verticalScales[1] = 1;
                    for (i = 0; i < state.frameHeader.componentCount; i++) {
                        state.components[i + 1] = new ByteFive(this);
                        state.components[i + 1].quantTableId = state.frameHeader.components[i].quantTableId;
                        byte hv = state.frameHeader.components[i].samplingFactors;
                        state.components[i + 1].horizontalSampling = (byte) (hv >> 4);
                        state.components[i + 1].verticalSampling = (byte) (hv & 0xF);
                        if (state.components[i + 1].horizontalSampling <= 0 || state.components[i + 1].verticalSampling <= 0
                                || state.components[i + 1].quantTableId < 0
                                || state.components[i + 1].quantTableId >= state.quantTables.count) {
                            return '\u0002';
                        }
                    }
                    for (i = 0; i < (state.scanHeader.componentCount << 1); i += 2) {
                        byte idxHv = state.scanHeader.data[i + 1];
                        state.components[(i / 2) + 1].acTableId = (byte) (idxHv & 0xF);
                        state.components[(i / 2) + 1].dcTableId = (byte) (idxHv >> 4);
                    }
                    maxH = state.components[1].horizontalSampling;
                    maxV = state.components[1].verticalSampling;
                    len = maxV << 3;
                    code = maxH << 3;
                    if (((state.frameHeader.width % code) != 0)) {
                        state.width = code - (state.frameHeader.width % code);
                    }
                    state.width += state.frameHeader.width;
                    if (((state.frameHeader.height % len) != 0)) {
                        state.height = len - (state.frameHeader.height % len);
                    }
                    state.height += state.frameHeader.height;
                    if (state.width <= 0 || state.height <= 0
                            || state.width > Integer.MAX_VALUE / state.height) {
                        return '\u0002';
                    }

                    state.scanData = new byte[state.scanDataLength + 1];
                    refillBits();
                    state.bitPosition = 0;

                    state.dcTrees[1] = new TreeNode();
                    buildHuffmanTree(1, true, state.dcTrees[1]);
                    state.acTrees[1] = new TreeNode();
                    buildHuffmanTree(1, false, state.acTrees[1]);

                    state.planes.y = new byte[state.width * state.height];
                    if (null == state.planes.y) {
                        continue;
                    }
                    state.planes.cb = new byte[state.width * state.height];
                    if (null == state.planes.cb) {
                        continue;
                    }
                    state.planes.cr = new byte[state.width * state.height];
                    if (null == state.planes.cr) {
                        continue;
                    }

                    if (state.frameHeader.componentCount == 1) {
                        if (state.restartsEnabled) {
                            state.mcuY = 0;
                            i = 0;
                            while (state.mcuY < state.height) {
                                state.mcuX = 0;
                                while (state.mcuX < state.width) {
                                    decodeBlockY();
                                    state.mcuX += code;
                                    // align the bit position to the next byte after each restart interval
                                    if (0 == (++i % state.restartInterval)) {
                                        q = 0;
                                        if ((q = state.bitPosition % 8) != 0) {
                                            q = 8 - q;
                                        }
                                        state.bitPosition += q;
                                        state.dcPredictors[0] = 0;
                                        state.dcPredictors[1] = 0;
                                        state.dcPredictors[2] = 0;
                                    }
                                }
                                state.mcuY += len;
                            }
                        } else {
                            state.mcuY = 0;
                            while (state.mcuY < state.height) {
                                state.mcuX = 0;
                                while (state.mcuX < state.width) {
                                    decodeBlockY();
                                    state.mcuX += code;
                                }
                                state.mcuY += len;
                            }
                        }
                    } else {
                        state.horizontalScales[2] = state.components[1].horizontalSampling / state.components[2].horizontalSampling;
                        state.verticalScales[2] = state.components[1].verticalSampling / state.components[2].verticalSampling;
                        state.horizontalScales[3] = state.components[1].horizontalSampling / state.components[3].horizontalSampling;
                        state.verticalScales[3] = state.components[1].verticalSampling / state.components[3].verticalSampling;

                        state.dcTrees[2] = new TreeNode();
                        buildHuffmanTree(2, true, state.dcTrees[2]);
                        state.acTrees[2] = new TreeNode();
                        buildHuffmanTree(2, false, state.acTrees[2]);

                        state.dcTrees[3] = state.dcTrees[2];
                        state.acTrees[3] = state.acTrees[2];
                        if (state.restartsEnabled) {
                            state.mcuY = 0;
                            i = 0;
                            while (state.mcuY < state.height) {
                                state.mcuX = 0;
                                while (state.mcuX < state.width) {
                                    decodeBlocksYuv();
                                    state.mcuX += code;
                                    if (0 == (++i % state.restartInterval)) {
                                        q = 0;
                                        if ((q = state.bitPosition % 8) != 0) {
                                            q = 8 - q;
                                        }
                                        state.bitPosition += q;
                                        state.dcPredictors[0] = 0;
                                        state.dcPredictors[1] = 0;
                                        state.dcPredictors[2] = 0;
                                    }
                                }
                                state.mcuY += len;
                            }
                        } else {
                            state.mcuY = 0;
                            while (state.mcuY < state.height) {
                                state.mcuX = 0;
                                while (state.mcuX < state.width) {
                                    decodeBlocksYuv();
                                    state.mcuX += code;
                                }
                                state.mcuY += len;
                            }
                        }
                    }
                    continue;
                }

                case 0xdb: {
                    CharCell2 quantHeader = new CharCell2();
                    quantHeader.length = readWord();
                    quantHeader.length -= 2;
                    byte tableCount = (byte) (quantHeader.length / 0x40);
                    for (i = 0; i < tableCount; i++) {
                        quantHeader.flags = (byte) readByte();
                        if (0 != (quantHeader.flags & 0xf0)) {
                            return '\u0002';
                        }
                        if (state.quantTables.count >= state.quantTables.items.length) {
                            return '\u0002';
                        }
                        PayloadBuffer table = new PayloadBuffer(this);
                        table.data = new byte[0x40];
                        for (j = 0; j < 0x40; j++) {
                            table.data[j] = (byte) readByte();
                        }
                        state.quantTables.items[state.quantTables.count++] = table;
                    }
                    continue;
                }

                case 0xDC:
                    return '\'';

                case 0xdd:
                    if ((r = readWord()) != 0x0004) {
                        return '\u001a';
                    } else {
                        state.restartsEnabled = true;
                        state.restartInterval = readWord();
                        if (0 == state.restartInterval) {
                            state.restartsEnabled = false;
                        }
                        continue;
                    }

                case 0xDE:
                    return ')';
                case 0xDF:
                    return '*';

                case 0xE0:
                case 0xE1:
                case 0xE2:
                case 0xE3:
                case 0xE4:
                case 0xE5:
                case 0xE6:
                case 0xE7:
                case 0xE8:
                case 0xE9:
                case 0xEA:
                case 0xEB:
                case 0xEC:
                case 0xED:
                case 0xEE:
                case 0xEF:
                case 0xFE: {
                    char skip = (char) (readWord() - 2);
                    while (skip > 0) {
                        readByte();
                        --skip;
                    }
                    continue;
                }

                case 0xF0:
                    return '+';
                case 0xF1:
                    return ',';
                case 0xF2:
                    return '-';
                case 0xF3:
                    return '.';
                case 0xF4:
                    return '/';
                case 0xF5:
                    return '0';
                case 0xF6:
                    return '1';
                case 0xF7:
                    return '2';
                case 0xF8:
                    return '3';
                case 0xF9:
                    return '4';
                case 0xFA:
                    return '5';
                case 0xFB:
                    return '6';
                case 0xFC:
                    return '7';
                case 0xFD:
                    return '8';

                default:
                    return ':';
            }
        }

        if (state.frameHeader.componentCount == 1) {
            for (int row = state.frameHeader.height - 1; row >= 0; row--) {
                for (int col = 0; col < state.frameHeader.width; col++) {
                    byte yComp1 = state.planes.y[row * state.width + col];
                    // 1 comp. case
                    state.planes.cb[row * state.width + col] = yComp1;
                    state.planes.cr[row * state.width + col] = yComp1;
                }
            }
            return '\0';
        }
        // yuv 2 RGB mapping
        for (int row = state.frameHeader.height - 1; row >= 0; row--) {
            for (int col = 0; col < state.frameHeader.width; col++) {
                int r_, g_, b_;
                int y = state.planes.y[row * state.width + col] & 0xFF;
                int cb = state.planes.cb[row * state.width + col] & 0xFF;
                int cr = state.planes.cr[row * state.width + col] & 0xFF;

                r_ = ((y << 8) + (359 * (cr - 128)) + 128) >> 8;
                if (r_ < 0) {
                    r_ = 0;
                }
                if (r_ > 255) {
                    r_ = 255;
                }
                g_ = ((y << 8) - (88 * (cb - 128)) - (183 * (cr - 128)) + 128) >> 8;
                if (g_ < 0) {
                    g_ = 0;
                }
                if (g_ > 255) {
                    g_ = 255;
                }
                b_ = ((y << 8) + (454 * (cb - 128)) + 128) >> 8;
                if (b_ < 0) {
                    b_ = 0;
                }
                if (b_ > 255) {
                    b_ = 255;
                }

                state.planes.y[row * state.width + col] = (byte) r_;
                state.planes.cb[row * state.width + col] = (byte) g_;
                state.planes.cr[row * state.width + col] = (byte) b_;
            }
        }

        return '\0';
    }

    public final Image toImage() {
        int k = 0;
        int[] pixels = new int[state.frameHeader.width * state.frameHeader.height];
        int p = 0;

        for (int row = 0; row < state.frameHeader.height; row++) {
            for (int col = 0; col < state.frameHeader.width; col++) {
                p = ((state.planes.y[row * (state.width) + col] & 0xFF) << 16)
                        + ((state.planes.cb[row * (state.width) + col] & 0xFF) << 8)
                        + (state.planes.cr[row * (state.width) + col] & 0xFF);
                pixels[k] = p;
                k++;
            }
        }

        return Image.createRGBImage(pixels, state.frameHeader.width, state.frameHeader.height, false);
    }

    private int fillBuffer() {
        int n = 0;
        int r;
        try {
            while (n < state.inputLength && -1 != (r = state.source.read(state.input, n, state.inputLength - n))) {
                n += r;
            }
        } catch (IOException ex) {
            ex.toString();
        }
        // Past the end of the data, or after a read error, the image ends: an end-of-image marker
        // fills the rest instead of the bytes of the previous fill.
        for (; n < state.inputLength; n++) {
            state.input[n] = (byte) (0 == (n & 1) ? 0xFF : 0xD9);
        }
        state.inputPosition = 0;
        return -1;
    }

    private char readByte() {
        char r;

        if ((state.inputPosition) == (state.inputLength)) {
            fillBuffer();
        }
        r = (char) state.input[state.inputPosition];
        r = (char) (r & 0xFF);
        state.inputPosition++;
        return r;
    }

    private char readWord() {
        char w, r;

        w = readByte();
        r = w;
        r = (char) ((r) << 8);
        w = readByte();
        r |= w;

        return r;
    }

    private char decodeBlockY() {
        int x, blockRows, i, j, y;
        byte type, blockColumns;

        x = 0;
        blockRows = 0;
        i = 0;
        j = 0;

        blockRows = state.components[1].verticalSampling;
        blockColumns = state.components[1].horizontalSampling;
        for (i = 0; i < blockRows; i++) {
            for (j = 0; j < blockColumns; j++) {
                type = 1;
                decodeBlock(type);
                expandRunLengths();
                unzigzag();
                dequantize(state.quantTables.items[state.components[type].quantTableId].data);
                inverseDct();
                shiftAndClamp();
                x = (j << 3) + state.mcuX;
                y = (i << 3) + state.mcuY;
                storeBlock(x, y, state.planes.y, type);
            }
        }
        return 0;
    }

    private char decodeBlocksYuv() {
        int x, blockRows, i, j, y;
        byte type, blockColumns;

        x = 0;
        blockRows = 0;
        i = 0;
        j = 0;

        type = 1;
        blockRows = state.components[type].verticalSampling;
        blockColumns = state.components[type].horizontalSampling;
        for (i = 0; i < blockRows; i++) {
            for (j = 0; j < blockColumns; j++) {
                decodeBlock(type);
                expandRunLengths();
                unzigzag();
                dequantize(state.quantTables.items[state.components[type].quantTableId].data);
                inverseDct();
                shiftAndClamp();
                x = (j << 3) + state.mcuX;
                y = (i << 3) + state.mcuY;
                storeBlock(x, y, state.planes.y, type);
            }
        }

        type = 2;
        blockRows = state.components[type].verticalSampling;
        blockColumns = state.components[type].horizontalSampling;
        for (i = 0; i < blockRows; i++) {
            for (j = 0; j < blockColumns; j++) {
                decodeBlock(type);
                expandRunLengths();
                unzigzag();
                dequantize(state.quantTables.items[state.components[type].quantTableId].data);
                inverseDct();
                shiftAndClamp();
                x = (j << 3) + state.mcuX;
                y = (i << 3) + state.mcuY;
                storeBlock(x, y, state.planes.cb, type);
            }
        }

        type = 3;
        blockRows = state.components[type].verticalSampling;
        blockColumns = state.components[type].horizontalSampling;
        for (i = 0; i < blockRows; i++) {
            for (j = 0; j < blockColumns; j++) {
                decodeBlock(type);
                expandRunLengths();
                unzigzag();
                dequantize(state.quantTables.items[state.components[type].quantTableId].data);
                inverseDct();
                shiftAndClamp();
                x = (j << 3) + state.mcuX;
                y = (i << 3) + state.mcuY;
                storeBlock(x, y, state.planes.cr, type);
            }
        }

        return 0;
    }

    private void storeBlock(int x, int y, byte[] plane, int comp) {
        int i, j, k, l;
        int scaleX, scaleY, idx, pos;
        scaleX = 0;
        scaleY = 0;
        idx = 0;
        pos = 0;

        scaleX = state.horizontalScales[comp];
        scaleY = state.verticalScales[comp];
        for (i = 0; i < 8; i++) {
            idx = i * scaleY + y;
            for (j = 0; j < 8; j++) {
                pos = j * scaleX + x;
                for (k = 0; k < scaleY; k++) {
                    for (l = 0; l < scaleX; l++) {
                        plane[(idx + k) * state.width + (pos + l)] = (byte) state.samples[(i << 3) + j];
                    }
                }
            }
        }
    }

    private char decodeBlock(byte comp) {
        int i, j, k, value;
        char size, shift, bit;
        TreeNode node;
        // detect DC
        value = 0;
        node = new TreeNode();
        node = state.dcTrees[comp];
        while (node.isBranch) {
            shift = (char) ((state.bitPosition ^ 7) & 7);
            if (state.bitPosition >> 3 == state.scanDataLength) {
                state.bitPosition = 0;
                refillBits();
            }
            bit = (char) ((char) (state.scanData[state.bitPosition >> 3] >> shift) & 1);
            node = node.children[bit];
            state.bitPosition++;
        }
        size = (char) node.sizeBits;
        for (k = 0; k < size; k++) {
            shift = (char) ((state.bitPosition ^ 7) & 7);
            if (state.bitPosition >> 3 == state.scanDataLength) {
                state.bitPosition = 0;
                refillBits();
            }
            bit = (char) ((char) (state.scanData[state.bitPosition >> 3] >> shift) & 1);
            value += bit << (size - k - 1);
            state.bitPosition++;
        }
        if ((value & (1 << (size - 1))) == 0) {
            value -= (1 << size) - 1;
        }
        state.coefficients[0] = state.dcPredictors[comp - 1] + value;
        state.dcPredictors[comp - 1] = state.coefficients[0];

        // AC coefficients, stored as (run, value) pairs
        i = 0;
        k = 0;
        node = state.acTrees[comp];
        while (i < 63) {
            value = 0;
            while (node.isBranch) {
                shift = (char) ((state.bitPosition ^ 7) & 7);
                if (state.bitPosition >> 3 == state.scanDataLength) {
                    state.bitPosition = 0;
                    refillBits();
                }
                bit = (char) ((char) (state.scanData[state.bitPosition >> 3] >> shift) & 1);
                node = node.children[bit];
                state.bitPosition++;
            }
            size = (char) node.sizeBits;
            for (j = 0; j < size; j++) {
                shift = (char) ((state.bitPosition ^ 7) & 7);
                if (state.bitPosition >> 3 == state.scanDataLength) {
                    state.bitPosition = 0;
                    refillBits();
                }
                bit = (char) ((char) (state.scanData[state.bitPosition >> 3] >> shift) & 1);
                value += bit << (size - j - 1);
                state.bitPosition++;
            }
            if ((value & (1 << (size - 1))) == 0) {
                value -= (1 << size) - 1;
            }
            state.coefficients[++k] = node.runBits;
            state.coefficients[++k] = value;
            i += node.runBits + 1;
            node = state.acTrees[comp];
        }
        state.coefficients[++k] = 0;
        state.coefficients[k + 1] = 0;

        return 0;
    }

    private char buildHuffmanTree(int component, boolean dc, TreeNode current) {
        StreamBuffer hufftab = null;
        int i;

        if (current == null) {
            return 1;
        }

        if (dc) {
            for (i = 0; i < state.dcTables.count; i++) {
                if (state.dcTables.items[i].tableId == state.components[component].dcTableId) {
                    hufftab = state.dcTables.items[i];
                    break;
                }
            }
        } else {
            for (i = 0; i < state.acTables.count; i++) {
                if (state.acTables.items[i].tableId == state.components[component].acTableId) {
                    hufftab = state.acTables.items[i];
                    break;
                }
            }
        }
        if (hufftab == null) {
            return 1;
        }

        this.currentCode = new FlagHolder();
        for (i = 0; i < hufftab.count; i++) {
            byte sizeBits = (byte) (hufftab.symbols[i] & 0xF);
            byte runBits = (byte) ((hufftab.symbols[i] & 0xF0) >> 4);
            char code = hufftab.codes[i];
            byte codeLength = hufftab.codeLengths[i];
            this.currentCode.flagBits = sizeBits;
            char remaining = (char) codeLength;
            TreeNode node = current;
            if (current != null) {
                // walk the code bits from the most significant one, creating nodes as needed
                while (true) {
                    if (remaining <= 0) {
                        node.isBranch = false;
                        node.sizeBits = this.currentCode.flagBits;
                        node.runBits = runBits;
                        if ((node.sizeBits == 0) && node.runBits == 0) {
                            node.runBits = 64;
                        }
                        break;
                    }
                    int idx = (code >> (remaining - 1)) & 1;
                    if (null == node.children[idx]) {
                        node.children[idx] = new TreeNode();
                    }
                    if (null == node.children[idx]) {
                        break;
                    }
                    node = node.children[idx];
                    remaining--;
                }
            }
        }

        return 0;
    }

    private void refillBits() {
        int f, c;
        f = 0;
        c = 0;
        while (c != 1024) {
            f = readByte();
            if (f == 0xff) {
                f = readByte();
                if (f == 0) {
                    state.scanData[c++] = -1;
                } else {
                    if (f == 0xd9) {
                        state.done = true;
                        return;
                    }
                }
            } else {
                state.scanData[c++] = (byte) f;
            }
        }
    }

    private void shiftAndClamp() {
        byte i;

        for (i = 0; i < 64; i++) {
            state.samples[i] = 128 + (state.coefficients[i]);
            if (state.samples[i] < 0) {
                state.samples[i] = 0;
            }
            if (state.samples[i] > 255) {
                state.samples[i] = 255;
            }
        }
    }

    private void inverseDct() {
        byte i;
        int[] k = state.coefficients;
        int[] x = new int[9];

        for (i = 0; i < 8; i++) {
            x[0] = k[i << 3] << 9;
            x[1] = k[(i << 3) + 1] << 7;
            x[2] = k[(i << 3) + 2];
            x[3] = k[(i << 3) + 3] * 181;
            x[4] = k[(i << 3) + 4] << 9;
            x[5] = k[(i << 3) + 5] * 181;
            x[6] = k[(i << 3) + 6];
            x[7] = k[(i << 3) + 7] << 7;

            x[8] = x[7] + x[1];
            x[1] -= x[7];
            x[7] = x[0] + x[4];
            x[0] -= x[4];
            x[4] = x[1] + x[5];
            x[1] -= x[5];
            x[5] = x[3] + x[8];
            x[8] -= x[3];
            x[3] = 277 * (x[2] + x[6]);
            x[6] = x[3] + -946 * x[6];
            x[2] = x[3] + 392 * x[2];
            x[3] = x[7] + x[2];
            x[7] -= x[2];
            x[2] = x[0] + x[6];
            x[0] -= x[6];
            x[6] = 213 * (x[4] + x[5]);
            x[5] = x[6] + -355 * x[5] >> 6;
            x[4] = x[6] + -71 * x[4] >> 6;
            x[6] = 251 * (x[1] + x[8]);
            x[1] = x[6] + -301 * x[1] >> 6;
            x[8] = x[6] + -201 * x[8] >> 6;

            x[7] += 128 << 2;
            x[2] += 128 << 2;
            x[0] += 128 << 2;
            x[3] += 128 << 2;

            k[i << 3] = x[3] + x[4] >> 10;
            k[(i << 3) + 1] = x[2] + x[8] >> 10;
            k[(i << 3) + 2] = x[0] + x[1] >> 10;
            k[(i << 3) + 3] = x[7] + x[5] >> 10;
            k[(i << 3) + 4] = x[7] - x[5] >> 10;
            k[(i << 3) + 5] = x[0] - x[1] >> 10;
            k[(i << 3) + 6] = x[2] - x[8] >> 10;
            k[(i << 3) + 7] = x[3] - x[4] >> 10;
        }
        for (i = 0; i < 8; i++) {
            x[0] = k[i + 0] << 9;
            x[1] = k[i + 8] << 7;
            x[2] = k[i + 16];
            x[3] = k[i + 24] * 181;
            x[4] = k[i + 32] << 9;
            x[5] = k[i + 40] * 181;
            x[6] = k[i + 48];
            x[7] = k[i + 56] << 7;

            x[8] = x[7] + x[1];
            x[1] -= x[7];
            x[7] = x[0] + x[4];
            x[0] -= x[4];
            x[4] = x[1] + x[5];
            x[1] -= x[5];
            x[5] = x[3] + x[8];
            x[8] -= x[3];
            x[3] = 277 * (x[2] + x[6]);
            x[6] = x[3] + -946 * x[6];
            x[2] = x[3] + 392 * x[2];
            x[3] = x[7] + x[2];
            x[7] -= x[2];
            x[2] = x[0] + x[6];
            x[0] -= x[6];
            x[4] >>= 6;
            x[5] >>= 6;
            x[1] >>= 6;
            x[8] >>= 6;
            x[6] = 213 * (x[4] + x[5]);
            x[5] = x[6] + -355 * x[5];
            x[4] = x[6] + -71 * x[4];
            x[6] = 251 * (x[1] + x[8]);
            x[1] = x[6] + -301 * x[1];
            x[8] = x[6] + -201 * x[8];
            x[7] += 128 << 3;
            x[2] += 128 << 3;
            x[0] += 128 << 3;
            x[3] += 128 << 3;

            k[i + 0] = x[3] + x[4] >> 11;
            k[i + 8] = x[2] + x[8] >> 11;
            k[i + 16] = x[0] + x[1] >> 11;
            k[i + 24] = x[7] + x[5] >> 11;
            k[i + 32] = x[7] - x[5] >> 11;
            k[i + 40] = x[0] - x[1] >> 11;
            k[i + 48] = x[2] - x[8] >> 11;
            k[i + 56] = x[3] - x[4] >> 11;
        }
    }

    private int unzigzag() {
        int i = 0;

        for (i = 0; i < 64; i++) {
            state.coefficients[ZigZagTables.zigzagToNatural[i]] = state.zigzagCoefficients[i];
        }

        return 0;
    }

    private boolean expandRunLengths() {
        int k, i, j;
        i = 0;
        j = 0;
        k = 0;
        state.zigzagCoefficients[j++] = state.coefficients[i++];
        while (j < 64) {
            for (k = 0; k < state.coefficients[i]; k++) {
                if (j >= 64) {
                    return false;
                }
                state.zigzagCoefficients[j++] = 0;
            }
            if ((state.coefficients[i] == 0) && (state.coefficients[i + 1] == 0)) {
                break;
            }
            if (j >= 64) {
                return false;
            }
            state.zigzagCoefficients[j++] = state.coefficients[i + 1];
            i += 2;
        }
        for (k = j; k < 64; k++) {
            state.zigzagCoefficients[k] = 0;
        }

        return true;
    }

    private void dequantize(byte[] tab) {
        int i;

        for (i = 0; i < 64; i++) {
            state.coefficients[i] *= tab[ZigZagTables.naturalToZigzag[i]] & 0xFF;
        }
    }

}
