package com.zalvonor.fan10.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.data.ManagerConnection;
import com.zalvonor.fan10.entities.BeanJornada;
import com.zalvonor.fan10.entities.BeanPartido;
import com.zalvonor.fan10.entities.User;
import com.zalvonor.fan10.utils.Formatear;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds the matches of a BeanJornada and, when editing is allowed, lets the user pick a
 * prediction: "L" (team A), "V" (team B) or "E" (draw).
 */
public class PartidoArrayAdapter extends RecyclerView.Adapter<PartidoArrayAdapter.ViewHolder> {
	private List<BeanPartido> partidos;
	/**
	 * Static and shared by all instances; fontsStyle is reassigned on every onCreateViewHolder.
	 */
	private static Typeface fontsStyle;
	protected static ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * URIs that have already faded in; the fade runs only on a URI's first display. Entries are
	 * never removed.
	 */
	private final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	private Context context;
	private BeanJornada beanJornada;
	private User mUser;
	/**
	 * The prediction is stored on the match in eleccion before the request; eleccion puts the
	 * previous one back when the request fails.
	 */
	private ManagerConnection.ConnectionHandlerResponse handlerResponse = new ManagerConnection.ConnectionHandlerResponse() {
		@Override public void onSuccess(ManagerConnection.ConnectionResponse connectionResponse) {
			if (connectionResponse.getStatusCode() == 200) {
				try {
					JSONObject jsonObject = new JSONObject(connectionResponse.getResponse());
					Log.e("PartidoArray", connectionResponse.getResponse());
				} catch (JSONException e) {
				}

			}
		}

		@Override public void onError(String s) {

		}
	};

	public PartidoArrayAdapter(Context context, BeanJornada beanJornada, User user) {
		this.context = context;
		partidos = beanJornada.getPartidos();
		this.mUser = user;
		this.beanJornada = beanJornada;
		// An empty URI or a failed load shows the launcher icon.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_launcher)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showImageOnFail(R.drawable.ic_launcher)
				.cacheInMemory().build();
	}

	/**
	 * Return the number of matches in the adapter.
	 */
	@Override public int getItemCount() {
		return partidos.size();
	}

	/**
	 * Return the match at a given position.
	 */

	public BeanPartido getItem(int position) {
		return partidos.get(position);
	}

	/**
	 * Return a unique identifier for the item at a given position.
	 */

	@Override public long getItemId(int position) {
		return partidos.get(position).getMatchId();
	}

	@Override public void onBindViewHolder(final ViewHolder viewHolder, int position) {
		// Alternating row colors: positions 0, 2, 4 use gray_normal, odd positions gray_lighter.
		if (position % 2 == 0) {
			viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_normal));
		} else {
			viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_lighter));
		}
		final BeanPartido beanPartido = partidos.get(position);
		viewHolder.tvTeamA.setText(beanPartido.getTeamA());
		viewHolder.tvTeamB.setText(beanPartido.getTeamB());
		viewHolder.tvEstatus.setText(beanPartido.getEstatus());
		viewHolder.tvFecha.setText(Formatear.fecha(beanPartido.getFecha(), "dd-MM-yyyy HH:mm"));
		// Scores are written only when the status is set and differs from "Fixture".
		if (beanPartido.getEstatus() != null && !beanPartido.getEstatus().equals("Fixture")) {
			viewHolder.tvLocal.setText(beanPartido.getGolTeamA() + "");
			viewHolder.tvVisitante.setText(beanPartido.getGolTeamB() + "");
		} else {
			viewHolder.tvLocal.setText("");
			viewHolder.tvVisitante.setText("");
		}
		final String imgA = beanPartido.getTeamImgA();
		final String imgB = beanPartido.getTeamImgB();
		cargaImagen(imgA, viewHolder.ivTeamA, viewHolder.loadingA);
		cargaImagen(imgB, viewHolder.ivTeamB, viewHolder.loadingA);
		// getEditar() must not be null here; listeners are attached only when it equals "S".
		if (beanJornada.getEditar().equals("S")) {
			// The indicators change on tap even when eleccion sends nothing for lack of
			// connectivity.
			viewHolder.ivTeamA.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {
					viewHolder.ivLocal.setVisibility(View.VISIBLE);
					viewHolder.ivVisitante.setVisibility(View.INVISIBLE);
					viewHolder.ivImgEmpate.setImageResource(R.drawable.check_blanco);
					eleccion(beanPartido, beanJornada.getClaveFaniela(), "L");
				}
			});
			viewHolder.ivTeamB.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {
					viewHolder.ivLocal.setVisibility(View.INVISIBLE);
					viewHolder.ivVisitante.setVisibility(View.VISIBLE);
					viewHolder.ivImgEmpate.setImageResource(R.drawable.check_blanco);
					eleccion(beanPartido, beanJornada.getClaveFaniela(), "V");
				}
			});
			viewHolder.ivImgEmpate.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {
					viewHolder.ivLocal.setVisibility(View.INVISIBLE);
					viewHolder.ivVisitante.setVisibility(View.INVISIBLE);
					viewHolder.ivImgEmpate.setImageResource(R.drawable.check_verde);
					eleccion(beanPartido, beanJornada.getClaveFaniela(), "E");
				}
			});
		}
		// Runs after the listeners are set so the indicators reflect the stored prediction.
		cargaPronostico(beanPartido, viewHolder);
	}

	/**
	 * Hides the progress view once loading ends, whether it completes, fails or is cancelled.
	 */
	private void cargaImagen(String img, ImageView iv, final View loadingA) {
		imageLoader.displayImage(img, iv, options, new SimpleImageLoadingListener() {
			@Override public void onLoadingStarted(String imageUri, View view) {
				super.onLoadingStarted(imageUri, view);
				loadingA.setVisibility(View.VISIBLE);
				((ImageView) view).setImageDrawable(null);
			}

			@Override public void onLoadingCancelled(String imageUri, View view) {
				super.onLoadingCancelled(imageUri, view);
				loadingA.setVisibility(View.GONE);
			}

			@Override public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
				loadingA.setVisibility(View.GONE);
			}

			@Override public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				loadingA.setVisibility(View.GONE);
				if (loadedImage != null) {
					ImageView imageView = (ImageView) view;
					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {
						FadeInBitmapDisplayer.animate(imageView, 500);
						displayedImages.add(imageUri);
					}
				}
			}
		});
	}

	private void cargaPronostico(BeanPartido beanPartido, ViewHolder holder) {
		Log.e("Pronostico", beanPartido.getPronostico() + " " + beanPartido);
		// getPronostico() must not be null; "-" means no prediction, and any value other than "-",
		// "L", "V" or "E" leaves the indicators as they are.
		if (!beanPartido.getPronostico().equals("-")) {
			if (beanPartido.getPronostico().equals("L")) {
				holder.ivLocal.setVisibility(View.VISIBLE);
				holder.ivVisitante.setVisibility(View.INVISIBLE);
				holder.ivImgEmpate.setImageResource(R.drawable.check_blanco);
			} else if (beanPartido.getPronostico().equals("V")) {
				holder.ivLocal.setVisibility(View.INVISIBLE);
				holder.ivVisitante.setVisibility(View.VISIBLE);
				holder.ivImgEmpate.setImageResource(R.drawable.check_blanco);
			} else if (beanPartido.getPronostico().equals("E")) {
				holder.ivLocal.setVisibility(View.INVISIBLE);
				holder.ivVisitante.setVisibility(View.INVISIBLE);
				holder.ivImgEmpate.setImageResource(R.drawable.check_verde);
			}
		} else {
			holder.ivLocal.setVisibility(View.INVISIBLE);
			holder.ivVisitante.setVisibility(View.INVISIBLE);
			holder.ivImgEmpate.setImageResource(R.drawable.check_blanco);
		}
	}

	private void eleccion(final BeanPartido beanPartido, int claveFaniela, String s) {
		// Without connectivity the prediction is neither stored on the match nor sent.
		if (ManagerConnection.checkInternetConnection(context)) {
			ConnectionsWSFan10 con = new ConnectionsWSFan10(context);
			Log.e("SS", "enviando");
			final String pronosticoAnterior = beanPartido.getPronostico();
			beanPartido.setPronostico(s);
			con.agregaEleccion(mUser.getUserId(), beanPartido.getMatchId(), beanPartido.getClaveJornada()
					, claveFaniela, s, new ManagerConnection.ConnectionHandlerResponse() {
				@Override public void onSuccess(ManagerConnection.ConnectionResponse connectionResponse) {
					if (connectionResponse.getStatusCode() != 200) {
						onError(connectionResponse.getResponse());
					}
					handlerResponse.onSuccess(connectionResponse);
				}

				@Override public void onError(String error) {
					// Not stored, so the match shows its previous prediction again.
					beanPartido.setPronostico(pronosticoAnterior);
					notifyDataSetChanged();
				}
			});
		}
		else Log.e("SS", "Sin internet");
	}

	/**
	 * Called when RecyclerView needs a new ViewHolder of the given type to represent
	 * an item.
	 * <p/>
	 * This new ViewHolder should be constructed with a new View that can represent the items
	 * of the given type. You can either create a new View manually or inflate it from an XML
	 * layout file.
	 * <p/>
	 * The new ViewHolder will be used to display items of the adapter using
	 * {@link #onBindViewHolder(ViewHolder, int)}. Since it will be re-used to display
	 * different items in the data set, it is a good idea to cache references to sub views of
	 * the View to avoid unnecessary {@link View#findViewById(int)} calls.
	 *
	 * @param parent   The ViewGroup into which the new View will be added after it is bound to
	 *                 an adapter position.
	 * @param viewType The view type of the new View.
	 * @return A new ViewHolder that holds a View of the given view type.
	 * @see #getItemViewType(int)
	 * @see #onBindViewHolder(ViewHolder, int)
	 */
	@Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_partido, parent, false);
		// The loader is fetched once and shared through the static field.
		if (imageLoader == null) {
			imageLoader =
					ResourcesFan10.getInstance(v.getContext()).getImageLoader();
		}
		// Must be assigned before new ViewHolder, whose constructor applies this typeface.
		fontsStyle = Typeface.createFromAsset(v.getContext().getAssets(), "Lato-Regular.ttf");
		return new ViewHolder(v);
	}

	/**
	 * Provide a reference to the type of views that you are using (custom ViewHolder)
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		private TextView tvTeamA;
		private TextView tvTeamB;
		private TextView tvEmpate;
		private TextView tvFecha;
		private TextView tvEstatus;
		private TextView tvLocal;
		private TextView tvVisitante;
		private ImageView ivTeamA;
		private ImageView ivTeamB;
		private ImageView ivImgEmpate;
		private ImageView ivLocal;
		private ImageView ivVisitante;
		private View loadingA;

		/**
		 * Looks up the row's views once so binding does not repeat findViewById.
		 */
		public ViewHolder(View v) {
			super(v);
			tvTeamA = (TextView) v.findViewById(R.id.txtTeamA);
			tvTeamB = (TextView) v.findViewById(R.id.txtTeamB);
			tvEmpate = (TextView) v.findViewById(R.id.txtEmpate);
			tvFecha = (TextView) v.findViewById(R.id.fecha);
			tvEstatus = (TextView) v.findViewById(R.id.estatus);
			tvLocal = (TextView) v.findViewById(R.id.gol_local);
			tvVisitante = (TextView) v.findViewById(R.id.gol_visitante);
			ivTeamA = (ImageView) v.findViewById(R.id.teamA);
			ivTeamB = (ImageView) v.findViewById(R.id.teamB);
			ivImgEmpate = (ImageView) v.findViewById(R.id.imgEmpate);
			ivLocal = (ImageView) v.findViewById(R.id.local);
			ivVisitante = (ImageView) v.findViewById(R.id.visitante);
			tvTeamA.setTypeface(fontsStyle);
			tvTeamB.setTypeface(fontsStyle);
			tvEmpate.setTypeface(fontsStyle);
			loadingA = v.findViewById(R.id.progressBar);
		}
	}
}
