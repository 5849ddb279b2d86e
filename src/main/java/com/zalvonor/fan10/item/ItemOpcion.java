package com.zalvonor.fan10.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.com.fan10.IEncuesta;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.entities.Opcion;
import com.zalvonor.fan10.utils.ResourcesFan10;
import com.utilities.adapter.Item;

/**
 * One poll option: answer, votes and optional image. With a listener set (the user has not voted
 * yet) a tap on the row votes through IEncuesta.refresh.
 */
public class ItemOpcion implements Item {

	private Context context;
	private Opcion opcion;
	private IEncuesta listener;

	public ItemOpcion(Context context) {
		this.context = context;
	}

	public void setListener(IEncuesta listener) {
		this.listener = listener;
	}

	@Override
	public Object getData() {
		return opcion;
	}

	@Override
	public void setData(Object data) {
		if (data instanceof Opcion) {
			opcion = (Opcion) data;
		}
	}

	/**
	 * Always inflates a new row: the poll adds each row to its own layout, and the view it passes
	 * in is that layout's root, not a row to recycle.
	 */
	@Override
	public View getView(View convertView, Context mContext) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_opcion, null);
		TextView tvRespuesta = (TextView) view.findViewById(R.id.tv_respuesta_opcion);
		TextView tvVotos = (TextView) view.findViewById(R.id.tv_votos_opcion);
		ImageView ivImagen = (ImageView) view.findViewById(R.id.iv_imagen_opcion);

		if (opcion != null) {
			tvRespuesta.setText(opcion.getRespuesta());
			tvVotos.setText(String.valueOf(opcion.getVotos()));
			String imagen = opcion.getImagen();
			if (imagen != null && !imagen.isEmpty()) {
				ivImagen.setVisibility(View.VISIBLE);
				ResourcesFan10.getInstance(context).getImageLoader().displayImage(imagen, ivImagen);
			} else {
				ivImagen.setVisibility(View.GONE);
			}
		}

		if (listener != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.refresh();
				}
			});
		}
		return view;
	}
}
