// Stand-in for the GPU image library (a GL renderer, which cannot run here and is not served):
// only the members ImageEditingActivity calls, with the filter applied on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {
    private Bitmap image;
    private GPUImageLookupFilter filter;

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setFilter(GPUImageLookupFilter filter) {
        this.filter = filter;
    }

    public Bitmap getBitmapWithFilterApplied() {
        // With no filter set this throws, while the library's default filter leaves the image
        // unchanged.
        return filter.apply(image);
    }
}
