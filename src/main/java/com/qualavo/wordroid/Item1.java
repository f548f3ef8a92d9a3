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
 * FastAdapter article row that uses list_item_1. It holds the article fields and the context used
 * to resolve category colours.
 */
public class Item1 extends AbstractItem<Item1, Item1.ViewHolder> {

    String id;
    String title;
    String category;
    String author;
    String img;

    Context context;

    /**
     * Instantiates a new Item1.
     *
     * @param title    Title of the article
     * @param category Category of the article
     * @param author   Author of article
     * @param img      Featured image url
     */
    public Item1(String title, String category, String author, String img, Context context) {
        this.title = title;
        this.category = category;
        this.author = author;
        this.img = img;
        this.context = context;
    }

    /**
     * Get the article title.
     *
     * @return Title of the article.
     */
    public String getTitle() {
        return title;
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
        return R.id.item1;
    }

    /**
     * Get the cell layout, required to get the new viewHolder.
     *
     * @return The layout.
     */
    @Override
    public int getLayoutRes() {
        return R.layout.list_item_1;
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
        // A new random colour is picked on every bind, so a row's category colour can change when
        // it scrolls away and back.
        viewHolder.category.setTextColor(ContextCompat.getColor(context, new RandColors().getRandomColor()));
        // The placeholder shows while the image loads and stays in place if the load fails.
        Glide.with(viewHolder.imageView.getContext()).load(img).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(viewHolder.imageView);
    }

    @Override
    public void unbindView(ViewHolder holder) {
        super.unbindView(holder);
        // This clears the text of a recycled holder. The image is left for the next Glide load to
        // replace.
        holder.name.setText(null);
        holder.category.setText(null);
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
            // These IDs must exist in list_item_1; otherwise the fields stay null and bindView
            // fails.
            this.name = (TextView) view.findViewById(R.id.item1_title);
            this.imageView = (ImageView) view.findViewById(R.id.item1_img);
            this.category = (TextView) view.findViewById(R.id.item1_category);
        }
    }
}
