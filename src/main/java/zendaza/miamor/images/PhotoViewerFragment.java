/*
 * newInstance packs the page's path, title, caption and caption visibility into the arguments and
 * hands over the shared BitmapCache. onCreateView reads them back, fills in the texts, and shows
 * the photo either at once from the cache or later through an ImageLoadCallback. The arguments
 * also hold the page's state: setCaptionsVisible writes the flag there, so a view recreated later
 * comes back with the last choice.
 */
package zendaza.miamor.images;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the photo viewer: the photo, its title and its caption.
 */
public class PhotoViewerFragment extends Fragment {

    private static final String ASSET_PATH = "assetPath";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTIONS_VISIBLE = "captionsVisible";

    private BitmapCache cache;
    private View captions;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption, boolean captionsVisible, BitmapCache cache) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ASSET_PATH, assetPath);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTIONS_VISIBLE, captionsVisible);
        fragment.setArguments(args);
        // The cache is a plain field, not an argument, so a fragment the system recreates has none
        // and onCreateView falls back to the shared instance.
        fragment.cache = cache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(CAPTION));
        captions = view.findViewById(R.id.captions);
        setCaptionsVisible(args.getBoolean(CAPTIONS_VISIBLE), false);

        ImageView photo = view.findViewById(R.id.photo);
        // The viewer's context menu (wallpaper, share) opens on a long-press on the photo.
        getActivity().registerForContextMenu(photo);
        String assetPath = args.getString(ASSET_PATH);
        if (cache == null) {
            // A page restored by the pager was not made through newInstance.
            cache = BitmapCache.getInstance(getActivity());
        }
        // The tag must be set before the load so the callback can tell whether this view still
        // wants this photo.
        photo.setTag(assetPath);
        BitmapDrawable drawable = cache.loadBitmap(assetPath, new ImageLoadCallback(photo, assetPath));
        // On a hit no decode is queued, and the tag is cleared just as the callback would clear
        // it.
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            photo.setTag(null);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without a view reference, setCaptionsVisible only records the flag until the next view
        // exists.
        captions = null;
    }

    public void setCaptionsVisible(boolean visible, boolean invalidate) {
        // The flag is stored even with no view, so the next onCreateView shows the captions as
        // last set. invalidate only takes effect when a view exists.
        getArguments().putBoolean(CAPTIONS_VISIBLE, visible);
        if (captions != null) {
            captions.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (invalidate) {
                getView().invalidate();
            }
        }
    }
}
