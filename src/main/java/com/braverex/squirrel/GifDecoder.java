/*
 * Loads the whole stream into memory, then walks the GIF blocks with a single read position, pos,
 * that every reader advances. A graphic control extension sets disposal, delay and transparency
 * for the next image only. Each image is LZW-decoded, painted onto a full-size canvas and copied
 * out as a bitmap, and then the canvas is cleared or restored for the following frame. Frames and
 * delays are kept in parallel lists that are read back by index.
 */
package com.braverex.squirrel;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Decodes a GIF into whole frames, each drawn over the ones before as the GIF's disposal says, and
 * the delay of each frame.
 */
public class GifDecoder {
    public static final int STATUS_OK = 0;
    public static final int STATUS_FORMAT_ERROR = 1;
    public static final int STATUS_OPEN_ERROR = 2;
    // Shown for frames whose delay is 0
    private static final int DEFAULT_DELAY = 100;

    /**
     * Frames and delays grow together, one entry per image, so the same index reads both.
     */
    private final ArrayList<Bitmap> frames = new ArrayList<>();
    private final ArrayList<Integer> delays = new ArrayList<>();
    private byte[] data;
    private int pos;

    /**
     * Reads and closes the stream; returns one of the STATUS values. The frames read before a
     * format error are kept.
     */
    public int read(InputStream inputStream) {
        // Cleared first so a second read does not append to the frames of the previous one.
        frames.clear();
        delays.clear();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            inputStream.close();
            data = out.toByteArray();
        } catch (IOException | NullPointerException e) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
            return STATUS_OPEN_ERROR;
        }
        try {
            decode();
            return STATUS_OK;
        } catch (RuntimeException e) {
            // Reading past the end of the data throws an index exception, which lands here just
            // like the explicit not-a-GIF error.
            return STATUS_FORMAT_ERROR;
        }
    }

    public int getFrameCount() {
        return frames.size();
    }

    public Bitmap getFrame(int n) {
        return n >= 0 && n < frames.size() ? frames.get(n) : null;
    }

    /**
     * Delay of frame n in milliseconds, -1 when there is no such frame.
     */
    public int getDelay(int n) {
        return n >= 0 && n < delays.size() ? delays.get(n) : -1;
    }

    private void decode() {
        // 13 bytes is the header plus the logical screen descriptor; only the signature is
        // checked, not the version.
        if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
            throw new IllegalArgumentException("not a GIF");
        }
        pos = 6;
        int width = readShort();
        int height = readShort();
        int packed = readByte();
        pos += 2; // background colour index, pixel aspect ratio
        // The low three bits give a table of 2 to the power (bits + 1) colours; for example, 7
        // gives 2 << 7 = 256.
        int[] globalTable = (packed & 0x80) != 0 ? readTable(2 << (packed & 7)) : null;
        int[] canvas = new int[width * height];
        // Graphic control values waiting for the next image; they are reset after each image so
        // they apply to one frame only.
        int dispose = 0, delay = 0, transparent = -1;
        while (pos < data.length) {
            int code = readByte();
            if (code == 0x2C) {
                int ix = readShort(), iy = readShort(), iw = readShort(), ih = readShort();
                int p = readByte();
                int[] table = (p & 0x80) != 0 ? readTable(2 << (p & 7)) : globalTable;
                int[] rows = rowOrder(ih, (p & 0x40) != 0);
                // Disposal 3 restores the canvas to how it was before this image, so a copy is
                // taken before drawing.
                int[] previous = dispose == 3 ? canvas.clone() : null;
                byte[] pixels = decodeImageData(iw * ih);
                for (int i = 0; i < ih; i++) {
                    int y = iy + rows[i];
                    for (int x = 0; x < iw && y < height; x++) {
                        int index = pixels[i * iw + x] & 0xFF;
                        // Transparent pixels leave the canvas untouched, so earlier frames show
                        // through; pixels outside the screen are dropped.
                        if (index != transparent && ix + x < width && table != null && index < table.length) {
                            canvas[y * width + ix + x] = table[index];
                        }
                    }
                }
                // createBitmap copies the pixel array, so later drawing on the canvas does not
                // change frames already added.
                frames.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));
                delays.add(delay > 0 ? delay : DEFAULT_DELAY);
                // What the next frame is drawn over: the background or the frame before
                if (dispose == 2) {
                    for (int y = iy; y < Math.min(height, iy + ih); y++) {
                        for (int x = ix; x < Math.min(width, ix + iw); x++) {
                            canvas[y * width + x] = 0;
                        }
                    }
                } else if (dispose == 3) {
                    canvas = previous;
                }
                dispose = 0;
                delay = 0;
                transparent = -1;
            } else if (code == 0x21) {
                if (readByte() == 0xF9) {
                    // Graphic control: disposal, delay in 1/100 s, transparent colour
                    int size = readByte();
                    int p = readByte();
                    dispose = (p >> 2) & 7;
                    // Example: a stored delay of 5 hundredths of a second becomes 50 ms.
                    delay = readShort() * 10;
                    int index = readByte();
                    transparent = (p & 1) != 0 ? index : -1;
                    // Skips any bytes left when the block is longer than the four read here.
                    pos += size - 4;
                }
                // Steps over the remaining sub-blocks up to the zero-length terminator; any other
                // extension type is skipped whole here.
                skipBlocks();
            } else {
                break; // trailer
            }
        }
    }

    /**
     * Row of the image for each stored row: interlaced images store rows 0, 8, 16.., 4, 12..,
     * 2, 6.., then the odd ones.
     */
    private int[] rowOrder(int height, boolean interlaced) {
        int[] rows = new int[height];
        int i = 0;
        // Each pair is a start row and a step; for example, an interlaced height of 10 gives rows
        // 0, 8, 4, 2, 6, 1, 3, 5, 7, 9.
        int[][] passes = interlaced ? new int[][]{{0, 8}, {4, 8}, {2, 4}, {1, 2}} : new int[][]{{0, 1}};
        for (int[] pass : passes) {
            for (int row = pass[0]; row < height; row += pass[1]) {
                rows[i++] = row;
            }
        }
        return rows;
    }

    /**
     * The LZW-coded colour indexes of one image; missing pixels stay 0.
     */
    private byte[] decodeImageData(int pixelCount) {
        int minCodeSize = readByte();
        ByteArrayOutputStream blocks = new ByteArrayOutputStream();
        int size;
        // Joins the image's data sub-blocks, each led by its length byte, until a zero-length
        // block.
        while ((size = readByte()) > 0) {
            blocks.write(data, pos, size);
            pos += size;
        }
        byte[] in = blocks.toByteArray();
        byte[] out = new byte[pixelCount];
        // Codes below clear are literal colour indexes, clear resets the table and clear + 1 ends
        // the data; for example, a minimum code size of 2 gives clear 4, end 5, a first new code
        // of 6 and 3-bit codes.
        int clear = 1 << minCodeSize;
        int codeSize = minCodeSize + 1;
        int next = clear + 2;
        int[] prefix = new int[4096];
        byte[] suffix = new byte[4096];
        byte[] stack = new byte[4097];
        for (int i = 0; i < clear; i++) {
            suffix[i] = (byte) i;
        }
        int outPos = 0, old = -1, first = 0, bits = 0, datum = 0, inPos = 0;
        while (outPos < pixelCount) {
            // Codes are packed least significant bit first, so each new byte is shifted above the
            // bits still waiting.
            while (bits < codeSize && inPos < in.length) {
                datum |= (in[inPos++] & 0xFF) << bits;
                bits += 8;
            }
            if (bits < codeSize) {
                break;
            }
            int code = datum & ((1 << codeSize) - 1);
            datum >>= codeSize;
            bits -= codeSize;
            if (code == clear) {
                codeSize = minCodeSize + 1;
                next = clear + 2;
                old = -1;
                continue;
            }
            // A code beyond next cannot be built yet, so decoding stops just as it does for the
            // end code.
            if (code == clear + 1 || code > next) {
                break;
            }
            if (old == -1) {
                out[outPos++] = suffix[code];
                old = first = code;
                continue;
            }
            int inCode = code, top = 0;
            // This is the code being defined by this very step: its string is the previous string
            // plus that string's first index.
            if (code == next) {
                stack[top++] = (byte) first;
                code = old;
            }
            // Walks the prefix chain and pushes the suffixes, so the stack holds the string in
            // reverse.
            while (code >= clear) {
                stack[top++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xFF;
            stack[top++] = (byte) first;
            // Once 4096 entries exist the table stops growing, and codes stay at 12 bits until a
            // clear code.
            if (next < 4096) {
                prefix[next] = old;
                suffix[next] = (byte) first;
                next++;
                if (next == 1 << codeSize && codeSize < 12) {
                    codeSize++;
                }
            }
            // Popping the stack writes the string in order; anything past pixelCount is dropped.
            while (top > 0 && outPos < pixelCount) {
                out[outPos++] = stack[--top];
            }
            old = inCode;
        }
        return out;
    }

    private int[] readTable(int colours) {
        int[] table = new int[colours];
        for (int i = 0; i < colours; i++) {
            table[i] = 0xFF000000 | readByte() << 16 | readByte() << 8 | readByte();
        }
        return table;
    }

    private void skipBlocks() {
        int size;
        while ((size = readByte()) > 0) {
            pos += size;
        }
    }

    private int readByte() {
        return data[pos++] & 0xFF;
    }

    private int readShort() {
        // GIF numbers are little-endian, with the low byte first.
        return readByte() | readByte() << 8;
    }
}
