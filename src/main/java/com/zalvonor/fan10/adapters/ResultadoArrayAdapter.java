/*
 * Binds a list of ranking results to rows that show a one-based rank, name, points, accumulated
 * total and an avatar loaded asynchronously. onCreateViewHolder must run first: it sets the static
 * image loader on first use and sets the static typeface that the ViewHolder constructor reads.
 * onBindViewHolder fills each row and hands the avatar to cargaImagen. cargaImagen's listener
 * shows and hides the row's progress view. It also records each URI that has faded in, in
 * displayedImages, so the animation runs once per URI for this adapter.
 */
package com.zalvonor.fan10.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.entities.BeanJornadaResultado;
import com.zalvonor.fan10.entities.BeanResultado;
import com.zalvonor.fan10.entities.User;
import com.zalvonor.fan10.utils.ResourcesFan10;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ResultadoArrayAdapter extends RecyclerView.Adapter<ResultadoArrayAdapter.ViewHolder> {

    private Context context;

    private List<BeanResultado> resultados;

    /**
     * Static and overwritten on every onCreateViewHolder call; the ViewHolder constructor reads
     * it, so it must be assigned before a holder is built.
     */
    private static Typeface fontsStyle;
    private User mUser;
    private DisplayImageOptions options;
    /**
     * Shared by all adapter instances and set only while still null, so only the first
     * onCreateViewHolder call fetches it.
     */
    protected static ImageLoader imageLoader;
    private BeanJornadaResultado beanJornada;

    /**
     * Synchronized wrapper so contains and add from the loading listener don't interleave on the
     * list.
     */
    private final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

    public ResultadoArrayAdapter(Context context, BeanJornadaResultado beanJornadaResultado, User user) {
        this.context = context;
        this.resultados = beanJornadaResultado.getResultados();
        this.mUser = user;
        this.beanJornada = beanJornadaResultado;
        // An empty URI or a failed load shows the launcher icon, and IN_SAMPLE_POWER_OF_2
        // downsamples by powers of two, such as 1/2 or 1/4.
        this.options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .showImageOnFail(R.drawable.ic_launcher)
                .cacheInMemory()
                .build();
    }


    @Override
    public int getItemCount() {
        return resultados.size();
    }

    public BeanResultado getItem(int position) {
        return resultados.get(position);
    }

    @Override
    public long getItemId(int position) {
        return resultados.get(position).getId();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position){


        // Alternating stripes: positions 0, 2, 4 get gray_normal and 1, 3, 5 get gray_lighter.
        int backColor = ContextCompat.getColor(context, position % 2 == 0 ? R.color.gray_normal : R.color.gray_lighter);
        holder.itemView.setBackgroundColor(backColor);

        BeanResultado resultado = resultados.get(position);
        // Rank is one-based, so position 0 shows "1".
        holder.tvPosicion.setText(position + 1 + "");
        holder.tvNombre.setText(resultado.getNombre());
        holder.tvPuntos.setText(resultado.getPuntos() + "");
        holder.tvAcumulado.setText(resultado.getAcumulado() + "");

        // Global rows hide points with INVISIBLE rather than GONE, so the column keeps its width
        // and the other columns stay aligned.
        if (resultado.getJornada().equals("Global")) {
            holder.tvPuntos.setVisibility(View.INVISIBLE);
        }

        // Relies on imageLoader having been set in onCreateViewHolder, which RecyclerView calls
        // before binding a new holder.
        cargaImagen(resultado.getImagen(), holder.ivAvatar, holder.progressBar);

    }

    private void cargaImagen(final String imageUri, final ImageView imageView,final View progress) {

        imageLoader.displayImage(imageUri, imageView, options, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
                // Clearing the drawable keeps a recycled row from showing the previous row's
                // avatar while the new one loads.
                progress.setVisibility(View.VISIBLE);
                ((ImageView) view).setImageDrawable(null);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                super.onLoadingCancelled(imageUri, view);
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The spinner is hidden on completion even when loadedImage is null.
                progress.setVisibility(View.GONE);

                if(loadedImage!=null) {
                    ImageView imageView = (ImageView) view;
                    // Only the first display of a URI fades in over 500 ms. Rebinding the same URI
                    // later, for example when scrolling back, shows it without animation.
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
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_resultado, parent, false);

        if(imageLoader == null)
            imageLoader = ResourcesFan10.getInstance(v.getContext()).getImageLoader();

        // Recreated from the asset on each holder creation and stored before the ViewHolder
        // constructor below applies it.
        fontsStyle = Typeface.createFromAsset(v.getContext().getAssets(), "Lato-Regular.ttf");

        return new ViewHolder(v);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvNombre;
        private TextView tvPuntos;
        private TextView tvAcumulado;
        private TextView tvPosicion;
        private ImageView ivAvatar;
        private View progressBar;

        public ViewHolder(View v) {
            super(v);
            tvNombre = (TextView) v.findViewById(R.id.txtNombre);
            tvPuntos = (TextView) v.findViewById(R.id.txtPuntos);
            tvAcumulado = (TextView) v.findViewById(R.id.txtAcumulado);
            tvPosicion = (TextView) v.findViewById(R.id.txtPosicion);
            ivAvatar = (ImageView) v.findViewById(R.id.avatar);

            // Uses the typeface that onCreateViewHolder stored just before building this holder.
            tvNombre.setTypeface(fontsStyle);
            tvPuntos.setTypeface(fontsStyle);
            tvAcumulado.setTypeface(fontsStyle);
            tvPosicion.setTypeface(fontsStyle);

            // Kept as a plain View because cargaImagen only toggles its visibility.
            progressBar = v.findViewById(R.id.progressBar);
        }
    }

}
