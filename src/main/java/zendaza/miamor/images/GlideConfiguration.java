package zendaza.miamor.images;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

/**
 * Glide module that asks for PREFER_ARGB_8888 decoding, which spends four bytes per pixel.
 */
public class GlideConfiguration implements GlideModule
{
    @Override
    public final void a( GlideBuilder builder )
    {
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
