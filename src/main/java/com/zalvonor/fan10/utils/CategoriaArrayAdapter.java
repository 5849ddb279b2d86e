/*
 * Feeds a RecyclerView with one row per BeanCategoria, showing its name and an image loaded
 * asynchronously. onCreateViewHolder inflates a row, fills the static ImageLoader from
 * ResourcesFan10 the first time, and reloads the static typeface. The ViewHolder constructor then
 * applies that typeface, so this order must hold. onBindViewHolder sets the text and wires an
 * image click that builds a JugarFragment for the category and hands it to the OnChangeFragment
 * listener. It also drives a progress view from the loader's callbacks, and each image URI fades
 * in only on its first load for this adapter instance.
 */
package com.zalvonor.fan10.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.entities.BeanCategoria;
import com.f10.v2.JugarFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CategoriaArrayAdapter extends RecyclerView.Adapter<CategoriaArrayAdapter.ViewHolder>{


    private LayoutInflater mInflater;
    private List<BeanCategoria> categorias;
    private OnChangeFragment mListener;
    /**
     * Static, so every adapter instance shares it; it is reloaded from assets on each
     * onCreateViewHolder and read by the ViewHolder constructor right after.
     */
    private static Typeface fontsStyle;

    private DisplayImageOptions options;

    /**
     * Shared static loader, set on the first onCreateViewHolder; binding relies on it, which holds
     * because RecyclerView creates a holder before binding it.
     */
    protected static ImageLoader imageLoader;

    /**
     * URIs de las imágenes que ya se mostraron con animación
     */
    private final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

    public CategoriaArrayAdapter(Context context, List<BeanCategoria> data, OnChangeFragment listener) {
        super();
        // Copies the list, so later changes to the caller's list do not reach the adapter.
        categorias = new ArrayList<>(data);
        mListener = listener;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Empty image URIs and failed loads both show ic_launcher; images are downsampled by
        // powers of two and kept in the memory cache.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_launcher)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).showImageOnFail(R.drawable.ic_launcher).cacheInMemory().build();
    }

    @Override
    public int getItemCount() {
        return categorias.size();
    }

    public BeanCategoria getItem(int position) {
        return categorias.get(position);
    }


    @Override
    public long getItemId(int position) {
        // Uses the category's clave as the item id; RecyclerView consults ids only when stable ids
        // are turned on.
        return categorias.get(position).getClave();
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        final BeanCategoria cat = categorias.get(position);
        viewHolder.tvNombre.setText(cat.getNombre());
        // The listener is set on every bind, so a recycled holder opens the category now at this
        // position, not the one it showed before.
        viewHolder.ivImagen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JugarFragment fragment = JugarFragment.newInstance(cat);
                mListener.cambiaFrament(fragment);
            }
        });

        String imageUrl = cat.getImagen();
        imageLoader.displayImage(imageUrl, viewHolder.ivImagen, options,
                new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);
                        // Clearing the drawable keeps a recycled row from showing the previous
                        // category's image while the new one loads.
                        viewHolder.loadingA.setVisibility(View.VISIBLE);
                        ((ImageView) view).setImageDrawable(null);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        super.onLoadingCancelled(imageUri, view);
                        viewHolder.loadingA.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                        viewHolder.loadingA.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        viewHolder.loadingA.setVisibility(View.INVISIBLE);
                        if (loadedImage != null) {
                            ImageView imageView = (ImageView) view;
                            // The synchronized list remembers URIs already animated, so a second
                            // load of the same URI skips the 500 ms fade, for example when a row
                            // is scrolled back into view.
                            boolean firstDisplay = !displayedImages.contains(imageUri);
                            if (firstDisplay) {
                                FadeInBitmapDisplayer.animate(imageView, 500);
                                displayedImages.add(imageUri);
                            }
                        }
                    }
                });

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView adds the row itself while parent
        // still supplies the layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_categoria, parent, false);

        if(imageLoader == null)
            imageLoader = ResourcesFan10.getInstance(v.getContext()).getImageLoader();

        fontsStyle = Typeface.createFromAsset(v.getContext().getAssets(), "Lato-Regular.ttf");

        return new ViewHolder(v);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        private TextView tvNombre;
        private ImageView ivImagen;
        private View loadingA;

        public ViewHolder(View itemView) {
            super(itemView);

            tvNombre = (TextView)itemView.findViewById(R.id.tvNombre);
            ivImagen = (ImageView)itemView.findViewById(R.id.ivImagen);
            loadingA = itemView.findViewById(R.id.progressBar);

            // Depends on fontsStyle having been loaded in onCreateViewHolder just before this
            // constructor runs.
            tvNombre.setTypeface(fontsStyle);
        }
    }
}
