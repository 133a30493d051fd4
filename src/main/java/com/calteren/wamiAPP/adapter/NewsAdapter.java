/*
 * Binds news items to list rows and supplies the content when a user shares one of them. getView
 * reuses a ViewHolder kept in each row's tag, then fills in the image, the texts, the more-info
 * button, the share button and the notification badge, in that order. A share click stores the
 * tapped item in newsToShare and hands this adapter to ShareManager as its ShareContentInterface.
 * Every interface getter below reads that field, so the getters describe whichever item was shared
 * last. setNewsOfNotification marks the one position whose row shows the badge.
 */
package com.calteren.wamiAPP.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.calteren.wamiAPP.NewsActivity;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.announcements.News;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.ShareManager;
import com.calteren.wamiAPP.utils.Utilities;

import in.uncod.android.bypass.Bypass;

import java.lang.ref.WeakReference;
import java.util.List;

import settings.General;

public class NewsAdapter extends ArrayAdapter<News> implements ShareManager.ShareContentInterface {
    private static final String TAG = "NewsAdapter";

    /**
     * The Activity passed to the constructor. setImage casts getContext() to Activity and relies
     * on it being this same object, and the share button builds ShareManager and its strings from
     * it.
     */
    protected final Activity activity;
    protected int resource;
    /**
     * The item whose content the share getters return; null until the first share click, and set
     * just before ShareManager is created.
     */
    protected News newsToShare;
    /**
     * Row position that shows the notification badge, or -1 for none.
     */
    private int newsOfNotification = -1;

    public NewsAdapter(Activity context, int resource, List<News> items) {
        super(context, resource, items);
        this.resource = resource;
        activity = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A fresh row is inflated and its views are looked up once. A recycled row carries its
        // ViewHolder in the tag, so findViewById does not run again.
        if (convertView == null) {
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(inflater);
            convertView = li.inflate(resource, null);

            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.eventTitle);
            holder.time = (TextView) convertView.findViewById(R.id.eventTime);
            holder.description = (TextView) convertView.findViewById(R.id.eventDescription);
            holder.riv = (ImageView) convertView.findViewById(R.id.remoteImage);
            holder.btnMoreInfo = (Button) convertView.findViewById(R.id.btnMoreInfo);
            holder.btnShare = (ImageButton) convertView.findViewById(R.id.btnShare);
            holder.badgeNotification = (TextView) convertView.findViewById(R.id.txtBadgeNotification);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The adapter's list still holds the item, so the weak reference resolves for the whole
        // method; it is cleared once binding is done.
        final WeakReference<News> news = new WeakReference<News>(this.getItem(position));

        setImage(holder, news);
        holder.title.setText(news.get().getTitle());
        holder.description.setText(news.get().getDescription());
        holder.time.setText(news.get().getPrintableDate());

        setMoreInfoButton(holder, news.get());
        setShareButton(holder, news.get());

        // Both branches set the visibility because a recycled row keeps its last state. For
        // example, with newsOfNotification = 2 only row 2 shows the badge, and a view moved from
        // row 2 to row 5 is hidden again. Layouts without the badge view skip this step.
        if (holder.badgeNotification != null && newsOfNotification != -1 && newsOfNotification == position) {
            holder.badgeNotification.setVisibility(View.VISIBLE);
        } else if (holder.badgeNotification != null) {
            holder.badgeNotification.setVisibility(View.GONE);
        }

        news.clear();

        return convertView;
    }

    private void setImage(ViewHolder holder, WeakReference<News> news) {
        if (news.get().hasImage()) {
            String fileName = news.get().getImage();
            StringBuilder imgUrl = new StringBuilder();
            // The image URL is the application's root URL followed by the item's file name. The
            // default events icon shows while the image loads and also when it fails.
            imgUrl.append(((General) ((Activity) getContext()).getApplication()).getRootURL()).append(fileName);
            Picasso.with(getContext())
                    .load(imgUrl.toString())
                    .placeholder(R.drawable.default_icon_events_small)
                    .error(R.drawable.default_icon_events_small)
                    .into(holder.riv);
        } else {
            // Loading the default icon explicitly replaces any image that a recycled row still
            // showed.
            Picasso.with(getContext())
                    .load(R.drawable.default_icon_events_small)
                    .into(holder.riv);
        }
    }

    private void setMoreInfoButton(ViewHolder holder, final News news) {
        if (holder.btnMoreInfo != null) {
            // Only items with a category id offer the button. INVISIBLE, rather than GONE, keeps
            // the button's space in the layout so that rows stay aligned.
            if (news.hasCategoryId()) {
                holder.btnMoreInfo.setVisibility(View.VISIBLE);
                final Context context = getContext();
                holder.btnMoreInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utilities.performHapticFeedBack(context, v);
                        // Resolves the category id to its ItemChildren and opens that leaf.
                        NewsActivity.startLinkToLeaf(getContext(), ItemChildren.getItemChildren(context, news.getCategoryId()));
                    }
                });
            } else {
                holder.btnMoreInfo.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setShareButton(ViewHolder holder, final News news) {
        if (holder.btnShare != null) {
            // Captures the adapter for the anonymous listener, where this refers to the listener
            // itself.
            final NewsAdapter adapter = this;
            holder.btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utilities.performHapticFeedBack(activity, v);
                    // Must be set before share runs, since the getters that supply the shared
                    // content read this field.
                    newsToShare = news;
                    new ShareManager(activity).share(adapter);
                }
            });
        }
    }

    /**
     * Pass -1 to clear the badge. Rows already on screen change only when getView runs for them
     * again.
     */
    public void setNewsOfNotification(int newsPos) {
        newsOfNotification = newsPos;
    }

    @Override
    public String getFacebookTitle() {
        return newsToShare.getTitle();
    }

    @SuppressWarnings("StringBufferReplaceableByString")
    @Override
    public String getFacebookImageURL() {
        StringBuilder str = new StringBuilder();
        // The shared image uses the HTML base URL, not the root URL used for the list thumbnail,
        // followed by the item's image name.
        str.append(((General) getContext().getApplicationContext()).getHTMLUrl()).append(newsToShare.getImage());
        Log.d(TAG, str.toString());
        return str.toString();
    }

    @SuppressWarnings("StringBufferReplaceableByString")
    @Override
    public String getLink() {
        StringBuilder str = new StringBuilder();
        if (newsToShare.hasCategoryId()) {
            // With category id 42 the link is the HTML URL, then the language path, then
            // "/html5/42". Items without a category point to the notifications page instead.
            str.append(((General) getContext().getApplicationContext()).getHTMLUrl()).append(Utilities.getLanguageURLPath()).append("/html5/").append(newsToShare.getCategoryId());
        } else {
            str.append(((General) getContext().getApplicationContext()).getHTMLUrl()).append(Utilities.getLanguageURLPath()).append("/html5/notifications");
        }
        return str.toString();
    }

    @Override
    public String getFacebookDescription() {
        Bypass bypass = new Bypass();
        // The description is Markdown. Rendering it to a Spannable and taking its text drops the
        // markup, so plain text is shared.
        return bypass.markdownToSpannable(newsToShare.getDescription()).toString();
    }

    @Override
    public String getTwitterMsg() {
        StringBuilder str = new StringBuilder();
        // Builds the title, a space, the R.string.found text formatted with the app name, then the
        // app name as a hashtag.
        str.append(newsToShare.getTitle())
                .append(" ")
                .append(activity.getString(R.string.found, activity.getString(R.string.app_name)))
                .append(" #")
                .append(activity.getString(R.string.app_name));
        return str.toString();
    }

    @SuppressWarnings("StringBufferReplaceableByString")
    @Override
    public String getGenericShareMsg() {
        StringBuilder str = new StringBuilder();
        // Unlike the Twitter text, this message starts with the raw description, not converted
        // from Markdown, followed by a line break and the found text.
        str.append(newsToShare.getDescription())
                .append(" \n")
                .append(activity.getString(R.string.found, activity.getString(R.string.app_name)));
        return str.toString();
    }

    /**
     * The views of one row, looked up once at inflation. btnMoreInfo, btnShare and
     * badgeNotification may be null when the layout lacks them.
     */
    static class ViewHolder {
        public TextView badgeNotification;
        public ImageView riv;
        public TextView title;
        public TextView time;
        public TextView description;
        public Button btnMoreInfo;
        public ImageButton btnShare;
    }
}
