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
            state.layers[i] = null;
            state.backLayers[i] = null;
        }
        state.depth = 0;
        state.eof = false;
        state.context = new YuvPlanes();
        state.ready = false;
        state.closed = false;

        state.mark = 1024 * 10;
        state.total = 1024 * 10;
        state.index = 1024;
        state.input = new byte[state.total];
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
        int x1;

        state.source = stream;
        if (state.source == null) {
            return '\u0001';
        }

        state.header = new LayoutEntry(this);
        state.header.count = 0;
        state.header.items = new PayloadBuffer[4];

        state.secondary = new RowSpec(this);
        state.secondary.count = 0;
        state.secondary.items = new StreamBuffer[4];
        state.primary = new RowSpec(this);
        state.primary.count = 0;
        state.primary.items = new StreamBuffer[4];

        if ((r = readWord()) != 0xFFD8) {
            return (char) 68;
        }

        while (!state.done) {
            if ((r = readByte()) == 0xFF) {
                while ((r = readByte()) == 0xFF);
                state.pending = r;
            } else {
                return (char) 83;
            }

            switch (state.pending) {
                case 0x01:
                    return '9';

                case 0xc0: {
                    state.palette = new CharCell();
                    readWord();
                    readByte();
                    state.palette.height = readWord();
                    state.palette.width = readWord();
                    state.palette.componentCount = (byte) readByte();
                    if (state.palette.componentCount != 1 && state.palette.componentCount != 3) {
                        return '\u0002';
                    }
                    state.palette.components = new BytePair[state.palette.componentCount];
                    for (i = 0; i < state.palette.componentCount; i++) {
                        state.palette.components[i] = new BytePair();
                        readByte();
                        state.palette.components[i].samplingFactors = (byte) readByte();
                        state.palette.components[i].quantTableId = (byte) readByte();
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
                        if (isAc ? state.secondary.count >= state.secondary.items.length
                                : state.primary.count >= state.primary.items.length) {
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
                        x1 = 0;
                        table.codes[0] = (char) x1;
                        for (k = 1; k < code; k++) {
                            x1++;
                            x1 <<= (table.codeLengths[k] - table.codeLengths[k - 1]);
                            table.codes[k] = (char) x1;
                        }

                        if (isAc) {
                            state.secondary.items[state.secondary.count++] = table;
                        } else {
                            state.primary.items[state.primary.count++] = table;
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
                    state.frame = new TaggedBytes();
                    readWord();
                    state.frame.componentCount = (byte) readByte();
                    if (state.palette == null || state.frame.componentCount < 1 || state.frame.componentCount > state.palette.componentCount) {
                        return '\u0002';
                    }
                    state.frame.data = new byte[2 * state.frame.componentCount];
                    for (i = 0; i < (state.frame.componentCount << 1); i++) state.frame.data[i] = (byte) readByte();
                    for (i = 0; i < 3; i++) readByte();
                    int maxH = 0, maxV = 0;
                    state.position = 0;
                    state.limit = 0;
                    state.bitCount = 0;
                    code = 0;
                    len = 0;
                    state.width = 0;
                    state.height = 0;
                    for (i = 0; i < 3; i++) state.counts[i] = 0;
                    state.offsets[1] = 1;
                    state.lengths[1] = 1;
                    for (i = 0; i < state.palette.componentCount; i++) {
                        state.handlers[i + 1] = new ByteFive(this);
                        state.handlers[i + 1].quantTableId = state.palette.components[i].quantTableId;
                        byte hv = state.palette.components[i].samplingFactors;
                        state.handlers[i + 1].horizontalSampling = (byte) (hv >> 4);
                        state.handlers[i + 1].verticalSampling = (byte) (hv & 0xF);
                        if (state.handlers[i + 1].horizontalSampling <= 0 || state.handlers[i + 1].verticalSampling <= 0
                                || state.handlers[i + 1].quantTableId < 0
                                || state.handlers[i + 1].quantTableId >= state.header.count) {
                            return '\u0002';
                        }
                    }
                    for (i = 0; i < (state.frame.componentCount << 1); i += 2) {
                        byte idxHv = state.frame.data[i + 1];
                        state.handlers[(i / 2) + 1].acTableId = (byte) (idxHv & 0xF);
                        state.handlers[(i / 2) + 1].dcTableId = (byte) (idxHv >> 4);
                    }
                    maxV = state.handlers[1].horizontalSampling;
                    maxH = state.handlers[1].verticalSampling;
                    len = maxH << 3;
                    code = maxV << 3;
                    if (((state.palette.width % code) != 0)) {
                        state.width = code - (state.palette.width % code);
                    }
                    state.width += state.palette.width;
                    if (((state.palette.height % len) != 0)) {
                        state.height = len - (state.palette.height % len);
                    }
                    state.height += state.palette.height;
                    if (state.width <= 0 || state.height <= 0
                            || state.width > Integer.MAX_VALUE / state.height) {
                        return '\u0002';
                    }

                    int bufSize = state.index + 1;
                    state.output = new byte[bufSize];
                    refillBits();
                    state.bitCount = 0;

                    state.layers[1] = new TreeNode();
                    buildHuffmanTree(1, true, state.layers[1]);
                    state.backLayers[1] = new TreeNode();
                    buildHuffmanTree(1, false, state.backLayers[1]);

                    state.context.y = new byte[state.width * state.height];
                    if (null == state.context.y) {
                        continue;
                    }
                    state.context.cb = new byte[state.width * state.height];
                    if (null == state.context.cb) {
                        continue;
                    }
                    state.context.cr = new byte[state.width * state.height];
                    if (null == state.context.cr) {
                        continue;
                    }

                    if (state.palette.componentCount == 1) {
                        if (state.eof) {
                            state.limit = 0;
                            i = 0;
                            while (state.limit < state.height) {
                                state.position = 0;
                                while (state.position < state.width) {
                                    decodeBlockY();
                                    state.position += code;
                                    // align the bit position to the next byte after each restart interval
                                    if (0 == (++i % state.depth)) {
                                        q = 0;
                                        if ((q = state.bitCount % 8) != 0) {
                                            q = 8 - q;
                                        }
                                        state.bitCount += q;
                                        state.counts[0] = 0;
                                        state.counts[1] = 0;
                                        state.counts[2] = 0;
                                    }
                                }
                                state.limit += len;
                            }
                        } else {
                            state.limit = 0;
                            while (state.limit < state.height) {
                                state.position = 0;
                                while (state.position < state.width) {
                                    decodeBlockY();
                                    state.position += code;
                                }
                                state.limit += len;
                            }
                        }
                    } else {
                        state.offsets[2] = state.handlers[1].horizontalSampling / state.handlers[2].horizontalSampling;
                        state.lengths[2] = state.handlers[1].verticalSampling / state.handlers[2].verticalSampling;
                        state.offsets[3] = state.handlers[1].horizontalSampling / state.handlers[3].horizontalSampling;
                        state.lengths[3] = state.handlers[1].verticalSampling / state.handlers[3].verticalSampling;

                        state.layers[2] = new TreeNode();
                        buildHuffmanTree(2, true, state.layers[2]);
                        state.backLayers[2] = new TreeNode();
                        buildHuffmanTree(2, false, state.backLayers[2]);

                        state.layers[3] = state.layers[2];
                        state.backLayers[3] = state.backLayers[2];
                        if (state.eof) {
                            state.limit = 0;
                            i = 0;
                            while (state.limit < state.height) {
                                state.position = 0;
                                while (state.position < state.width) {
                                    decodeBlocksYuv();
                                    state.position += code;
                                    if (0 == (++i % state.depth)) {
                                        q = 0;
                                        if ((q = state.bitCount % 8) != 0) {
                                            q = 8 - q;
                                        }
                                        state.bitCount += q;
                                        state.counts[0] = 0;
                                        state.counts[1] = 0;
                                        state.counts[2] = 0;
                                    }
                                }
                                state.limit += len;
                            }
                        } else {
                            state.limit = 0;
                            while (state.limit < state.height) {
                                state.position = 0;
                                while (state.position < state.width) {
                                    decodeBlocksYuv();
                                    state.position += code;
                                }
                                state.limit += len;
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
                        if (state.header.count >= state.header.items.length) {
                            return '\u0002';
                        }
                        PayloadBuffer table = new PayloadBuffer(this);
                        table.data = new byte[0x40];
                        for (j = 0; j < 0x40; j++) {
                            table.data[j] = (byte) readByte();
                        }
                        state.header.items[state.header.count++] = table;
                    }
                    continue;
                }

                case 0xDC:
                    return '\'';

                case 0xdd:
                    if ((r = readWord()) != 0x0004) {
                        return '\u001a';
                    } else {
                        state.eof = true;
                        state.depth = readWord();
                        if (0 == state.depth) {
                            state.eof = false;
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

        if (state.palette.componentCount == 1) {
            for (int row = state.palette.height - 1; row >= 0; row--) {
                for (int col = 0; col < state.palette.width; col++) {
                    byte yComp1 = state.context.y[row * state.width + col];
                    // 1 comp. case
                    state.context.cb[row * state.width + col] = yComp1;
                    state.context.cr[row * state.width + col] = yComp1;
                }
            }
            return '\0';
        }
        // yuv 2 RGB mapping
        for (int row = state.palette.height - 1; row >= 0; row--) {
            for (int col = 0; col < state.palette.width; col++) {
                int r_, g_, b_;
                int y = state.context.y[row * state.width + col] & 0xFF;
                int ccol = state.context.cb[row * state.width + col] & 0xFF;
                int cl = state.context.cr[row * state.width + col] & 0xFF;

                r_ = ((y << 8) + (359 * (cl - 128)) + 128) >> 8;
                if (r_ < 0) {
                    r_ = 0;
                }
                if (r_ > 255) {
                    r_ = 255;
                }
                g_ = ((y << 8) - (88 * (ccol - 128)) - (183 * (cl - 128)) + 128) >> 8;
                if (g_ < 0) {
                    g_ = 0;
                }
                if (g_ > 255) {
                    g_ = 255;
                }
                b_ = ((y << 8) + (454 * (ccol - 128)) + 128) >> 8;
                if (b_ < 0) {
                    b_ = 0;
                }
                if (b_ > 255) {
                    b_ = 255;
                }

                state.context.y[row * state.width + col] = (byte) r_;
                state.context.cb[row * state.width + col] = (byte) g_;
                state.context.cr[row * state.width + col] = (byte) b_;
            }
        }

        return '\0';
    }

    public final Image toImage() {
        Image img = null;
        int k = 0;
        int[] arr = new int[state.palette.width * state.palette.height];
        int p = 0;

        for (int u = 0; u < state.palette.height; u++) {
            for (int v = 0; v < state.palette.width; v++) {
                p = ((state.context.y[u * (state.width) + v] & 0xFF) << 16)
                        + ((state.context.cb[u * (state.width) + v] & 0xFF) << 8)
                        + (state.context.cr[u * (state.width) + v] & 0xFF);
                arr[k] = p;
                k++;
            }
        }

        img = Image.createRGBImage(arr, state.palette.width, state.palette.height, false);
        return img;
    }

    private int fillBuffer() {
        int n = 0;
        int r;
        try {
            while (n < state.total && -1 != (r = state.source.read(state.input, n, state.total - n))) {
                n += r;
            }
        } catch (IOException ex) {
            ex.toString();
        }
        // Past the end of the data, or after a read error, the image ends: an end-of-image marker
        // fills the rest instead of the bytes of the previous fill.
        for (; n < state.total; n++) {
            state.input[n] = (byte) (0 == (n & 1) ? 0xFF : 0xD9);
        }
        state.mark = 0;
        return -1;
    }

    private char readByte() {
        char r;

        if ((state.mark) == (state.total)) {
            fillBuffer();
        }
        r = (char) state.input[state.mark];
        r = (char) (r & 0xFF);
        state.mark++;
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
        int pos, gen, i, j, b;
        byte type, a;

        pos = 0;
        gen = 0;
        i = 0;
        j = 0;

        gen = state.handlers[1].verticalSampling;
        a = state.handlers[1].horizontalSampling;
        for (i = 0; i < gen; i++) {
            for (j = 0; j < a; j++) {
                type = 1;
                decodeBlock(type);
                expandRunLengths();
                unzigzag();
                dequantize(state.header.items[state.handlers[type].quantTableId].data);
                inverseDct();
                shiftAndClamp();
                pos = (j << 3) + state.position;
                b = (i << 3) + state.limit;
                storeBlock(pos, b, state.context.y, type);
            }
        }
        return 0;
    }

    private char decodeBlocksYuv() {
        int pos, gen, i, j, b;
        byte type, a;

        pos = 0;
        gen = 0;
        i = 0;
        j = 0;

        type = 1;
        gen = state.handlers[type].verticalSampling;
        a = state.handlers[type].horizontalSampling;
        for (i = 0; i < gen; i++) {
            for (j = 0; j < a; j++) {
                decodeBlock(type);
                expandRunLengths();
                unzigzag();
                dequantize(state.header.items[state.handlers[type].quantTableId].data);
                inverseDct();
                shiftAndClamp();
                pos = (j << 3) + state.position;
                b = (i << 3) + state.limit;
                storeBlock(pos, b, state.context.y, type);
            }
        }

        type = 2;
        gen = state.handlers[type].verticalSampling;
        a = state.handlers[type].horizontalSampling;
        for (i = 0; i < gen; i++) {
            for (j = 0; j < a; j++) {
                decodeBlock(type);
                expandRunLengths();
                unzigzag();
                dequantize(state.header.items[state.handlers[type].quantTableId].data);
                inverseDct();
                shiftAndClamp();
                pos = (j << 3) + state.position;
                b = (i << 3) + state.limit;
                storeBlock(pos, b, state.context.cb, type);
            }
        }

        type = 3;
        gen = state.handlers[type].verticalSampling;
        a = state.handlers[type].horizontalSampling;
        for (i = 0; i < gen; i++) {
            for (j = 0; j < a; j++) {
                decodeBlock(type);
                expandRunLengths();
                unzigzag();
                dequantize(state.header.items[state.handlers[type].quantTableId].data);
                inverseDct();
                shiftAndClamp();
                pos = (j << 3) + state.position;
                b = (i << 3) + state.limit;
                storeBlock(pos, b, state.context.cr, type);
            }
        }

        return 0;
    }

    private void storeBlock(int x, int y, byte[] b, int comp) {
        int i, j, k, l;
        int off, len, idx, pos;
        off = 0;
        len = 0;
        idx = 0;
        pos = 0;

        off = state.offsets[comp];
        len = state.lengths[comp];
        for (i = 0; i < 8; i++) {
            idx = i * len + y;
            for (j = 0; j < 8; j++) {
                pos = j * off + x;
                for (k = 0; k < len; k++) {
                    for (l = 0; l < off; l++) {
                        b[(idx + k) * state.width + (pos + l)] = (byte) state.buffer[(i << 3) + j];
                    }
                }
            }
        }
    }

    private char decodeBlock(byte comp) {
        int i, j, k, value;
        char c, shift, bit;
        TreeNode nd;
        // detect DC
        value = 0;
        nd = new TreeNode();
        nd = state.layers[comp];
        while (nd.isBranch) {
            shift = (char) ((state.bitCount ^ 7) & 7);
            if (state.bitCount >> 3 == state.index) {
                state.bitCount = 0;
                refillBits();
            }
            bit = (char) ((char) (state.output[state.bitCount >> 3] >> shift) & 1);
            nd = nd.children[bit];
            state.bitCount++;
        }
        c = (char) nd.sizeBits;
        for (k = 0; k < c; k++) {
            shift = (char) ((state.bitCount ^ 7) & 7);
            if (state.bitCount >> 3 == state.index) {
                state.bitCount = 0;
                refillBits();
            }
            bit = (char) ((char) (state.output[state.bitCount >> 3] >> shift) & 1);
            value += bit << (c - k - 1);
            state.bitCount++;
        }
        if ((value & (1 << (c - 1))) == 0) {
            value -= (1 << c) - 1;
        }
        state.codeLengths[0] = state.counts[comp - 1] + value;
        state.counts[comp - 1] = state.codeLengths[0];

        // AC coefficients, stored as (run, value) pairs
        i = 0;
        k = 0;
        nd = state.backLayers[comp];
        while (i < 63) {
            value = 0;
            while (nd.isBranch) {
                shift = (char) ((state.bitCount ^ 7) & 7);
                if (state.bitCount >> 3 == state.index) {
                    state.bitCount = 0;
                    refillBits();
                }
                bit = (char) ((char) (state.output[state.bitCount >> 3] >> shift) & 1);
                nd = nd.children[bit];
                state.bitCount++;
            }
            c = (char) nd.sizeBits;
            for (j = 0; j < c; j++) {
                shift = (char) ((state.bitCount ^ 7) & 7);
                if (state.bitCount >> 3 == state.index) {
                    state.bitCount = 0;
                    refillBits();
                }
                bit = (char) ((char) (state.output[state.bitCount >> 3] >> shift) & 1);
                value += bit << (c - j - 1);
                state.bitCount++;
            }
            if ((value & (1 << (c - 1))) == 0) {
                value -= (1 << c) - 1;
            }
            state.codeLengths[++k] = nd.runBits;
            state.codeLengths[++k] = value;
            i += nd.runBits + 1;
            nd = state.backLayers[comp];
        }
        state.codeLengths[++k] = 0;
        state.codeLengths[k + 1] = 0;

        return 0;
    }

    private char buildHuffmanTree(int flag, boolean comp, TreeNode current) {
        StreamBuffer hufftab = null;
        int i;

        if (current == null) {
            return 1;
        }

        if (comp) {
            for (i = 0; i < state.primary.count; i++) {
                if (state.primary.items[i].tableId == state.handlers[flag].dcTableId) {
                    hufftab = state.primary.items[i];
                    break;
                }
            }
        } else {
            for (i = 0; i < state.secondary.count; i++) {
                if (state.secondary.items[i].tableId == state.handlers[flag].acTableId) {
                    hufftab = state.secondary.items[i];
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
            TreeNode current2 = current;
            if (current != null) {
                // walk the code bits from the most significant one, creating nodes as needed
                while (true) {
                    if (remaining <= 0) {
                        current2.isBranch = false;
                        current2.sizeBits = this.currentCode.flagBits;
                        current2.runBits = runBits;
                        if ((current2.sizeBits == 0) && current2.runBits == 0) {
                            current2.runBits = 64;
                        }
                        break;
                    }
                    int idx = (code >> (remaining - 1)) & 1;
                    if (null == current2.children[idx]) {
                        current2.children[idx] = new TreeNode();
                    }
                    if (null == current2.children[idx]) {
                        break;
                    }
                    current2 = current2.children[idx];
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
                    state.output[c++] = -1;
                } else {
                    if (f == 0xd9) {
                        state.done = true;
                        return;
                    }
                }
            } else {
                state.output[c++] = (byte) f;
            }
        }
    }

    private void shiftAndClamp() {
        byte i;

        for (i = 0; i < 64; i++) {
            state.buffer[i] = 128 + (state.codeLengths[i]);
            if (state.buffer[i] < 0) {
                state.buffer[i] = 0;
            }
            if (state.buffer[i] > 255) {
                state.buffer[i] = 255;
            }
        }
    }

    private void inverseDct() {
        byte i;
        int[] k = state.codeLengths;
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
            state.codeLengths[ZigZagTables.zigzagToNatural[i]] = state.codeTable[i];
        }

        return 0;
    }

    private boolean expandRunLengths() {
        int k, i, j;
        i = 0;
        j = 0;
        k = 0;
        state.codeTable[j++] = state.codeLengths[i++];
        while (j < 64) {
            for (k = 0; k < state.codeLengths[i]; k++) {
                if (j >= 64) {
                    return false;
                }
                state.codeTable[j++] = 0;
            }
            if ((state.codeLengths[i] == 0) && (state.codeLengths[i + 1] == 0)) {
                break;
            }
            if (j >= 64) {
                return false;
            }
            state.codeTable[j++] = state.codeLengths[i + 1];
            i += 2;
        }
        for (k = j; k < 64; k++) {
            state.codeTable[k] = 0;
        }

        return true;
    }

    private void dequantize(byte[] tab) {
        int i;

        for (i = 0; i < 64; i++) {
            state.codeLengths[i] *= tab[ZigZagTables.naturalToZigzag[i]] & 0xFF;
        }
    }

}
