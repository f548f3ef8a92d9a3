package com.qualavo.wordroid;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.List;

import org.jsoup.Jsoup;

/**
 * FastAdapter article row that uses list_item_3. It binds like Item2 but inflates its own layout
 * and view IDs.
 */
public class Item3 extends AbstractItem<Item3, Item3.ViewHolder> {

    String title;
    String category;
    String author;
    String img;
    Context context;

    private int[] colors = {R.color.color1, R.color.color2, R.color.color3, R.color.color4, R.color.color5, R.color.color6};

    /**
     * Instantiates a new Item3.
     *
     * @param title    Title of the article
     * @param category Category of the article
     * @param author   Author of article
     * @param img      Featured image url
     */
    public Item3(String title, String category, String author, String img, Context context) {
        this.title = title;
        this.category = category;
        this.author = author;
        this.img = img;
        this.context = context;
    }

    /**
     * Get the Type of the cell, the identifier for it.
     *
     * @return The type.
     */
    @Override
    public int getType() {
        // FastAdapter tells item kinds apart by this value, so it must differ from the types of
        // the other row classes.
        return R.id.item3;
    }

    /**
     * Get the cell layout, required to get the new viewHolder.
     *
     * @return The layout.
     */
    @Override
    public int getLayoutRes() {
        return R.layout.list_item_3;
    }

    /**
     * Add the values to the elements in the holder.
     *
     * @param viewHolder The holder with the view.
     * @param payloads   Partial update payloads.
     */
    @Override
    public void bindView(ViewHolder viewHolder, List<Object> payloads) {
        // call super so the selection is already handled for you
        super.bindView(viewHolder, payloads);
        // Titles may contain HTML markup or entities, and Jsoup reduces them to plain text.
        viewHolder.name.setText(Jsoup.parse(title).text());
        viewHolder.category.setText(category);
        // A new random colour is picked on every bind, so the category colour can change on
        // rebind.
        viewHolder.category.setTextColor(ContextCompat.getColor(context, new RandColors().getRandomColor()));
        // fitCenter scales the whole image into the view, and crossFade blends in from the
        // placeholder once loading finishes.
        Glide.with(viewHolder.imageView.getContext()).load(img).fitCenter().placeholder(R.drawable.placeholder).error(R.drawable.placeholder).crossFade().into(viewHolder.imageView);
    }

    @Override
    public void unbindView(ViewHolder holder) {
        super.unbindView(holder);
        holder.name.setText(null);
        holder.category.setText(null);
        // Resetting to the placeholder stops a recycled row from briefly showing the previous
        // article's image.
        holder.imageView.setImageResource(R.drawable.placeholder);
    }

    /**
     * Holder for the views of the cell.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        protected TextView name;
        protected ImageView imageView;
        protected TextView category;

        /**
         * Public constructor.
         *
         * @param view View from inflater
         */
        public ViewHolder(View view) {
            super(view);
            // These IDs must exist in list_item_3; otherwise the fields stay null and bindView
            // fails.
            this.name = (TextView) view.findViewById(R.id.item3_title);
            this.imageView = (ImageView) view.findViewById(R.id.item3_img);
            this.category = (TextView) view.findViewById(R.id.item3_category);
        }
    }
}
