/*
 * Shows a list of ShowcaseEnt as pages, each displaying the entry's image. Tapping a page logs an
 * analytics event through Util.notifyGA and posts a PlayShowcaseEvent on the default EventBus.
 * getView stores each page's position as its tag, and onClick reads that tag to find the entry.
 */
package vn.syvira.tevi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import vn.syvira.tevi.R;
import vn.syvira.tevi.model.ShowcaseEnt;
import vn.syvira.tevi.model.eventbus.PlayShowcaseEvent;
import vn.syvira.tevi.ui.RecyclingPagerAdapter;
import vn.syvira.tevi.util.ImageLoader;
import vn.syvira.tevi.util.Util;

public class ShowcasePagerAdapter extends RecyclingPagerAdapter implements View.OnClickListener {

    private List<ShowcaseEnt> showcaseList;

    public List<ShowcaseEnt> getShowcaseList() {
        return showcaseList;
    }

    public void setShowcaseList(List<ShowcaseEnt> showcaseList) {
        this.showcaseList = showcaseList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return showcaseList != null ? showcaseList.size() : 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        if (null == view) {
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            view = inflater.inflate(R.layout.fragment_showcase_page, container, false);
            // The listener is attached only when a view is inflated; reused views keep it.
            view.setOnClickListener(this);
        }

        ShowcaseEnt showcaseEnt = showcaseList.get(position);

        ImageView ivThumbnail = (ImageView) view.findViewById(R.id.showcase_page_ivThumbnail);
        ImageLoader.loadImage(showcaseEnt.image, R.drawable.bg_video_channel_default, ImageLoader.ImageSize.SHOWCASE, ivThumbnail);
        // The tag is rewritten on every bind because a reused view may still hold an earlier
        // page's position.
        view.setTag(position);

        return view;
    }

    @Override
    public void onClick(View v) {
        Util.notifyGA(v.getContext(), "Android_showcase");
        // This unboxes the Integer that getView stored as the tag.
        int position = (int) v.getTag();
        ShowcaseEnt showcaseEnt = showcaseList.get(position);
        EventBus.getDefault().post(new PlayShowcaseEvent(showcaseEnt));
    }
}
