/*
 * Represents one comment as a FastAdapter row and fills the comment_item layout from its fields.
 * bindView shows the name as plain text and the date as reworded by formatDate. It renders the
 * content from HTML with tappable links, sets a reply tag when parent is above zero, and loads the
 * avatar through Glide with a placeholder for loading and failure. unbindView clears the texts
 * before the holder is reused.
 */
package com.qualavo.wordroid;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mikepenz.fastadapter.items.AbstractItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.jsoup.Jsoup;

public class CommentItem extends AbstractItem<CommentItem, CommentItem.ViewHolder> {

    String name;
    String content;
    String date;
    String avatarUrl;
    /**
     * A value above zero marks the comment as a reply.
     */
    int parent;
    int count = 1;
    Context context;

    public CommentItem(String name, String content, String date, String avatarUrl, int parent, Context context) {
        this.name = name;
        this.content = content;
        this.date = date;
        this.avatarUrl = avatarUrl;
        this.parent = parent;
        this.context = context;
    }

    @Override
    public int getType() {
        // Returns a resource id that the adapter uses as the view type for these rows.
        return R.id.activity_comment;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.comment_item;
    }

    /**
     * Parses only the yyyy-MM-dd prefix, so the time of day is lost. The result is built from
     * pieces of Date.toString(), whose form is "EEE MMM dd HH:mm:ss zzz yyyy": the day name, then
     * "MMM dd ", then the last four characters, the year, which every such string of 28 characters
     * or more ends with.
     */
    private String formatDate(String datetime) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String subst1 = "";
        String subst2 = "";

        try {
            Date date = formatter.parse(datetime);
            Log.e("CommentItem", date.toString());
            // The length check guards the two substrings; a shorter string would put "NULL" in
            // both places.
            if (date.toString().length() > 11) {
                subst1 = date.toString().substring(0, 3);
                subst2 = date.toString().substring(4, 11);
            }
            else {
                subst1 = "NULL";
                subst2 = "NULL";
            }

            String subst3 = "";
            if (date.toString().length() >= 28)
                subst3 = date.toString().substring(date.toString().length() - 4, date.toString().length());

            return "On " + subst1 + ", " + subst2 + subst3;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "Error fetching date";
    }

    @Override
    public void bindView(ViewHolder viewHolder, List<Object> payloads) {
        super.bindView(viewHolder, payloads);

        // Jsoup strips any markup from the author name and decodes entities, leaving plain text.
        viewHolder.name.setText(Jsoup.parse(name).text());
        viewHolder.date.setText(formatDate(date));
        // LinkMovementMethod makes the links in the rendered HTML respond to taps.
        viewHolder.content.setMovementMethod(LinkMovementMethod.getInstance());
        // FROM_HTML_MODE_LEGACY on API 24 and later gives the same result as the one-argument form
        // used on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //for 24 api and more
            viewHolder.content.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY));
        } else {
            //or for older api
            viewHolder.content.setText(Html.fromHtml(content));
        }
        // The tag is set only here, and unbindView clears it, so a recycled row does not keep a
        // reply tag from another comment.
        if (parent > 0)
            viewHolder.indicator.setText(R.string.replies_msg_tag);

        Glide.with(viewHolder.avatar.getContext())
                .load(avatarUrl)
                .fitCenter()
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .crossFade()
                .into(viewHolder.avatar);
    }

    @Override
    public void unbindView(ViewHolder holder) {
        super.unbindView(holder);
        holder.name.setText(null);
        holder.content.setText(null);
        holder.indicator.setText(null);
        holder.date.setText(null);
    }

    /**
     * Looks up the row's views once per inflated layout, so binding does not search the view tree
     * again.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        protected TextView name;
        protected TextView date;
        protected TextView content;
        protected ImageView avatar;
        protected TextView indicator;

        public ViewHolder(View view) {
            super(view);

            name = (TextView) view.findViewById(R.id.commentAuthorName);
            date = (TextView) view.findViewById(R.id.commentTimestamp);
            content = (TextView) view.findViewById(R.id.commentContent);
            avatar = (ImageView) view.findViewById(R.id.commentAvatar);
            indicator = (TextView) view.findViewById(R.id.commentIndicator);
        }
    }
}
