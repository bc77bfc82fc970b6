// Stand-in for the GPU image library's lookup filter, done on the CPU. The table is 512x512:
// 8x8 tiles of 64x64; a pixel's blue picks the tile, red runs across it, green down it.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageLookupFilter {
    private Bitmap table;

    public void setBitmap(Bitmap table) {
        this.table = table;
    }

    Bitmap apply(Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        int[] lookup = new int[512 * 512];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        table.getPixels(lookup, 0, 512, 0, 0, 512, 512);
        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i];
            // This takes the nearest step only, while the library blends the two nearest blue
            // tiles and samples the table smoothly.
            int tile = step(color);
            int x = (tile % 8) * 64 + step(color >> 16);
            int y = (tile / 8) * 64 + step(color >> 8);
            pixels[i] = (color & 0xFF000000) | (lookup[y * 512 + x] & 0xFFFFFF);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /** The low byte of value, 0 to 255, as one of 64 steps. */
    private static int step(int value) {
        return ((value & 0xFF) * 63 + 127) / 255;
    }
}
