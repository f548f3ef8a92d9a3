/*
 * Represents one category cell in a FastAdapter grid. It keeps the category's title, post count,
 * id and colour resource, and bindView fills the category_grid layout with the title drawn in that
 * colour and the count on a background tinted with it.
 */
package com.qualavo.wordroid;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.List;

public class CategoryModel extends AbstractItem<CategoryModel, CategoryModel.ViewHolder> {

    private String slug;
    private String id;
    private String title;
    private int count;
    private int catno = 0;
    /**
     * A colour resource id, resolved through ContextCompat.getColor when the cell is bound, not an
     * ARGB value.
     */
    private int color;
    private Context context;

    public CategoryModel(String title, int count, String id, int color, String slug, Context context) {
        this.title = title;
        this.count = count;
        this.id = id;
        this.color = color;
        this.slug = slug;
        this.context = context;
    }

    /**
     * slug stays null with this constructor.
     */
    public CategoryModel(String title, int count, String id, int color, Context context) {
        this.title = title;
        this.count = count;
        this.id = id;
        this.color = color;
        this.context = context;
    }

    /**
     * Picks a random palette colour, as no colour is given.
     */
    public CategoryModel(String title, int count, String id, Context context) {
        this.title = title;
        this.count = count;
        this.id = id;
        this.color = new RandColors().getRandomColor();
        this.context = context;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    @Override
    public int getType() {
        // FastAdapter uses this id as the view type, so cells of this class share recycled
        // holders.
        return R.id.category_item_grid;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.category_grid;
    }

    @Override
    public void bindView(ViewHolder viewHolder, List<Object> payloads) {
        super.bindView(viewHolder, payloads);

        viewHolder.title.setText(title);
        // mutate gives this cell's background its own drawable state; without it, tinting one cell
        // would recolour every cell that uses the same background resource.
        GradientDrawable bgShape = (GradientDrawable) viewHolder.colview.getBackground().mutate();
        bgShape.setColor(ContextCompat.getColor(context, color));
        // Concatenated into a String because setText(int) would treat the count as a string
        // resource id.
        viewHolder.colview.setText("" + count);
        viewHolder.title.setTextColor(ContextCompat.getColor(context, color));
    }

    @Override
    public void unbindView(ViewHolder holder) {
        super.unbindView(holder);
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        protected TextView title;
        protected TextView colview;
        protected TextView count;
        protected TextView catno;

        /**
         * Only the title and colorView views are looked up, and bindView uses just these two.
         */
        public ViewHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.category_grid_title);
            this.colview = (TextView) view.findViewById(R.id.colorView);
        }
    }
}
