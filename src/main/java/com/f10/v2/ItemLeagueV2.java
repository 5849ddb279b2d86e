/*
 * A list row model that renders either one Competition or one Area as one of three row views,
 * chosen by typeItemLeague. getView routes to a builder: 13 for an area header, 12 for a favorite
 * league, 11 for a normal league. Each builder reuses convertView only when its tag is that
 * builder's holder type. Otherwise it inflates a layout and stores a fresh holder as the tag. The
 * header and favorite rows read areaDivider and load its country image with the options built in
 * the constructor, so setAreaDivider must be called before those types render; the favorite and
 * normal rows need setData first.
 */
package com.f10.v2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvonor.fan10.entities.Area;
import com.zalvonor.fan10.entities.Competition;
import com.zalvonor.fan10.utils.MyImageLoaderListerner;
import com.zalvonor.fan10.utils.ResourcesFan10;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.utilities.adapter.Item;

import io.vov.vitamio.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * One instance backs one list row; its public fields are set by the caller before getView and are
 * read on every call.
 */
public class ItemLeagueV2 implements Item {

    private Competition data;
    /**
     * Created from the Context passed to getView and rebuilt whenever a different Context is
     * passed in.
     */
    private LayoutInflater inflater;
    private View.OnClickListener clFavorite;
    private View.OnClickListener clCompress;
    /**
     * Selects the builder in getView: 13 header, 12 favorite, 11 normal; any other value returns
     * convertView unchanged, which may be null.
     */
    public int typeItemLeague;
    /**
     * Read by the header and favorite rows for the name, expanded state and flag image URL; it is
     * null until setAreaDivider runs, and those rows dereference it without a check.
     */
    private Area areaDivider;
    public boolean showTitle;
    /**
     * Only compared with 0 in the header row, where it decides whether the area label and the top
     * separator show.
     */
    public int position;
    public boolean haveFavorite;

    private final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
    /**
     * Static, so one loader is shared by every instance; it is filled lazily on the first getView
     * call of any instance.
     */
    protected static ImageLoader imageLoader;
    private DisplayImageOptions options;

    public ItemLeagueV2() {
        super();
        // Rows with an empty image URI show the ic_launcher drawable, images are decoded with
        // power-of-two subsampling, and results are cached in memory.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .cacheInMemory().build();
    }

    @Override
    public Object getData() {
        return data;
    }

    @Override
    public void setData(Object obj) {
        // Objects that are not a Competition are ignored, leaving the earlier value in place,
        // which is null on a new instance.
        if (obj instanceof Competition) {
            data = (Competition) obj;
        }
    }

    @Override
    public View getView(View convertView, Context context) {

        // Once set, later calls keep the first loader even if a different Context is passed.
        if (imageLoader == null) {
            imageLoader = ResourcesFan10.getInstance(context).getImageLoader();
        }
        switch (typeItemLeague) {
            case 13:
                // view area titles
                convertView = getViewLeagueHeader(convertView, context);
                break;
            case 12:
                // view favorite leagues
                convertView = getviewLeagueFavorite(convertView, context);
                break;
            case 11:
                // get view for show like item
                convertView = getViewLeagueNormal(convertView, context);
                break;

            default:
                break;
        }
        return convertView;
    }

    // tag for favorite leagues
    public class ViewHolderFavorite {
        private TextView tvfavoriteHeader;
        private TextView leagueNameTV;
        private ImageView ivFavorite;
        private ImageView falgLeagueIV;
        public boolean favorited;
        private ProgressBar loadingA;
    }

    // get view for favorite league
    private View getviewLeagueFavorite(View convertView, Context context) {

        ViewHolderFavorite holder;

        // A view from another row type carries a different holder tag, so it is not reused; for
        // example, a recycled normal row gets a freshly inflated favorite layout here.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolderFavorite)) {

            // The inflater is compared with the given Context by identity, so any new Context
            // instance rebuilds it.
            if (inflater == null || inflater.getContext() != context) {
                inflater = LayoutInflater.from(context);
            }

            holder = new ViewHolderFavorite();
            // Inflating with a null root means the layout's root layout params are not applied
            // from a parent.
            convertView = inflater.inflate(com.zalvonor.fan10.R.layout.item_league_favorite_v2, null);
            holder.leagueNameTV = (TextView) convertView.findViewById(com.zalvonor.fan10.R.id.tvLeagueName);
            holder.ivFavorite = (ImageView) convertView.findViewById(com.zalvonor.fan10.R.id.iv_favorite_league);
            holder.falgLeagueIV = (ImageView) convertView.findViewById(com.zalvonor.fan10.R.id.iv_flag_favorite_league);
            holder.loadingA = (ProgressBar) convertView.findViewById(com.zalvonor.fan10.R.id.pb_loading_flag_country);
            holder.tvfavoriteHeader = (TextView) convertView.findViewById(com.zalvonor.fan10.R.id.tvfavoriteHeader);

            // Storing the holder as the tag lets later calls with this same view skip the
            // findViewById lookups.
            convertView.setTag(holder);

        } else {

            holder = (ViewHolderFavorite) convertView.getTag();
        }
        // header info current league for favorite
        if (showTitle) {
            holder.tvfavoriteHeader.setVisibility(View.VISIBLE);
        } else {
            holder.tvfavoriteHeader.setVisibility(View.GONE);
        }
        // set league name
        holder.leagueNameTV.setText(data.getName());
        // set favorite click listener
        if (clFavorite != null) {
            // The star button's own tag holds the current Competition, separate from the row's
            // holder tag; both are set only when a favorite listener exists.
            holder.ivFavorite.setOnClickListener(clFavorite);
            holder.ivFavorite.setTag(data);
        }

        // set icon star
        if (data.favorited) {
            holder.ivFavorite.setImageResource(com.zalvonor.fan10.R.drawable.btn_favorite_on_orange);

        } else {
            holder.ivFavorite.setImageResource(com.zalvonor.fan10.R.drawable.btn_favorite_off);

        }

        // The flag comes from areaDivider, not from the Competition; the listener receives the
        // progress bar and image view for this row.
        ImageLoader.getInstance().displayImage(areaDivider.getCountryImage(), holder.falgLeagueIV, options, new MyImageLoaderListerner(holder.loadingA,holder.falgLeagueIV));

        return convertView;

    }

    public class ViewHolderHeaderLeague {
        public TextView nameLeagueTV;
        public ImageView arrowIV;
        public Area divider;
        public ImageView flagIV;
        public ProgressBar loading;
        public View separatorTop;
        public TextView tvLabelArea;
    }

    // get view for league header
    private View getViewLeagueHeader(View convertView, Context context) {

        if (inflater == null || inflater.getContext() != context) {
            inflater = LayoutInflater.from(context);
        }

        // The header layout is inflated on every call, whatever convertView was passed, so header
        // rows are never recycled.
        convertView = inflater.inflate(com.zalvonor.fan10.R.layout.item_league_divider_v2, null);

        ViewHolderHeaderLeague holder;

        if (convertView == null || !(convertView.getTag() instanceof ViewHolderHeaderLeague)) {

            holder = new ViewHolderHeaderLeague();
            holder.nameLeagueTV = (TextView) convertView.findViewById(com.zalvonor.fan10.R.id.tvLeagueName);
            holder.arrowIV = (ImageView) convertView.findViewById(com.zalvonor.fan10.R.id.iv_favorite);
            holder.loading = (ProgressBar) convertView.findViewById(com.zalvonor.fan10.R.id.pb_loading_flag_country);
            holder.flagIV = (ImageView) convertView.findViewById(com.zalvonor.fan10.R.id.iv_flag_country);
            holder.separatorTop = convertView.findViewById(com.zalvonor.fan10.R.id.v_separator_top);
            holder.tvLabelArea = (TextView) convertView.findViewById(com.zalvonor.fan10.R.id.tvLabelArea);

            convertView.setTag(holder);

        } else {

            holder = (ViewHolderHeaderLeague) convertView.getTag();
        }
        // show label area for first row
        if (position == 0) {
            holder.tvLabelArea.setVisibility(View.VISIBLE);
        } else {
            holder.tvLabelArea.setVisibility(View.GONE);
        }
        // have favorites, and this position is 0
        if (haveFavorite && position == 0) {
            holder.separatorTop.setVisibility(View.VISIBLE);
        } else {
            holder.separatorTop.setVisibility(View.GONE);
        }

        // set info for holder
        holder.divider = areaDivider;
        holder.nameLeagueTV.setText(areaDivider.getName());
        // Expanded areas get an up arrow and orange name text; collapsed ones get a down arrow and
        // gray text.
        if (areaDivider.expanded) {
            holder.arrowIV.setImageResource(com.zalvonor.fan10.R.drawable.ic_arrow_up);
            // Colors are looked up through the passed Context on each call.
            holder.nameLeagueTV.setTextColor(context.getResources().getColor(com.zalvonor.fan10.R.color.orange_action_bar));
        } else {
            holder.arrowIV.setImageResource(com.zalvonor.fan10.R.drawable.ic_arrow_donwn);
            holder.nameLeagueTV.setTextColor(context.getResources().getColor(com.zalvonor.fan10.R.color.gray_medium));
        }

        ImageLoader.getInstance().displayImage(areaDivider.getCountryImage(), holder.flagIV, options, new MyImageLoaderListerner(holder.loading,holder.flagIV));

        return convertView;
    }

    // tag for normal leagues
    public class ViewHolderNormalLeagues {
        private TextView leagueNameTV;
        private ImageView ivFavorite;
        private View loadingA;

    }

    // get view for league normal
    private View getViewLeagueNormal(View convertView, Context context) {

        ViewHolderNormalLeagues holder;

        // Same reuse rule as the favorite row, checked against ViewHolderNormalLeagues.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolderNormalLeagues)) {

            if (inflater == null || inflater.getContext() != context) {
                inflater = LayoutInflater.from(context);
            }

            holder = new ViewHolderNormalLeagues();
            convertView = inflater.inflate(com.zalvonor.fan10.R.layout.item_league_v2, null);
            holder.leagueNameTV = (TextView) convertView.findViewById(com.zalvonor.fan10.R.id.tvLeagueName);
            holder.ivFavorite = (ImageView) convertView.findViewById(com.zalvonor.fan10.R.id.iv_favorite);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolderNormalLeagues) convertView.getTag();
        }
        // set favorite click listener
        if (clFavorite != null) {
            holder.ivFavorite.setOnClickListener(clFavorite);
            holder.ivFavorite.setTag(data);
        }
        // set league name
        holder.leagueNameTV.setText(data.getName());
        // set icon star
        if (data.favorited) {
            holder.ivFavorite.setImageResource(com.zalvonor.fan10.R.drawable.btn_favorite_on_orange);
        } else {
            holder.ivFavorite.setImageResource(com.zalvonor.fan10.R.drawable.btn_favorite_off);
        }
        return convertView;
    }

    /**
     * Returns the same listener that the favorite and normal rows attach to their star button.
     */
    public View.OnClickListener getClickListener() {
        return clFavorite;
    }

    /**
     * Takes effect on the next getView call; views already built keep the listener they were
     * given.
     */
    public void setClickListenerFavorite(View.OnClickListener clFavorite) {
        this.clFavorite = clFavorite;
    }

    public Area getAreaDivider() {
        return areaDivider;
    }

    /**
     * Must be set before a header or favorite row is rendered; see the field note above.
     */
    public void setAreaDivider(Area areaDivider) {
        this.areaDivider = areaDivider;
    }

    public View.OnClickListener getOnClickListenerCompress() {
        return clCompress;
    }

    public void setOnClickListenerCompress(View.OnClickListener clCompress) {
        this.clCompress = clCompress;
    }

}
