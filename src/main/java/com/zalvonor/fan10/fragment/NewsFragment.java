/*
 * Shows the news tab. Categories are fetched from the web service, sorted and shown in a
 * horizontal Gallery with a local "my teams" entry, and the chosen category's news is loaded page
 * by page into a pull-to-refresh list. The usual path is onResume → getNewsCategories →
 * hrCategories → initGallery → getCategory. From there handlerResponse or handlerResponseRSS fills
 * the list through initList or initVideosList. These steps share page, totalPages, lastCategory,
 * categoryNews, itemList, listAdapter and the progress dialog. A second path shares a news item by
 * Facebook, mail, WhatsApp or Twitter; Twitter runs LoginTwitter → TwitterDialog →
 * checkTwitterState → sendTwit, with the access token kept in SharedPreferences.
 */
package com.zalvonor.fan10.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvonor.fan10.MainActivity;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.VideoPlayerStreaming;
import com.zalvonor.fan10.YoutubeSimplePlayer;
import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.data.ManagerConnection;
import com.zalvonor.fan10.entities.MatchObject;
import com.zalvonor.fan10.entities.News;
import com.zalvonor.fan10.entities.NewsCategory;
import com.zalvonor.fan10.entities.User;
import com.zalvonor.fan10.entities.VideoNews;
import com.zalvonor.fan10.item.ItemFeed;
import com.zalvonor.fan10.item.ItemNewsVideo;
import com.zalvonor.fan10.share.ManagerFacebook;
import com.zalvonor.fan10.share.ShareData;
import com.zalvonor.fan10.share.TwitterDialog;
import com.zalvonor.fan10.share.TwitterListener;
import com.zalvonor.fan10.utils.AdapterNewsGallery;
import com.zalvonor.fan10.utils.AnalyticsManager;
import com.zalvonor.fan10.utils.BitmapManager;
import com.zalvonor.fan10.utils.JSONParser;
import com.zalvonor.fan10.utils.Log;
import com.zalvonor.fan10.utils.LogEvent;
import com.zalvonor.fan10.utils.ResourcesFan10;
import com.zalvonor.fan10.utils.UserManager;
import com.zalvonor.fan10.utils.ConstantsDefinitions;
import com.com.fan10.comentario.ICompartir;
import com.f10.v2.ItemMatchV3;
import com.f10.v2.ItemVideoOpta;
import com.f10.v2.MatchDetailsActivityV2;
import com.f10.v2.SearchTeamActivityV2;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.widget.ShareDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sromku.simple.fb.listeners.OnPublishListener;
import com.utilities.adapter.AdapterGeneric;
import com.utilities.adapter.Item;
import com.utilities.listener.OnItemClickListener;
import com.utilities.utils.GenericUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class NewsFragment extends Fan10StartBaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener, ICompartir {

	/**
	 * Gallery index selected when the gallery is built, counted in the sorted category list; it is
	 * static, so every instance shares it.
	 */
	public static int TAB = 1;
	private List<NewsCategory> categories;
	private View view;
	private Gallery gallery;
	/**
	 * Gallery cell now highlighted. A click on another cell dims it back to the semi-transparent
	 * colour.
	 */
	private View lastSelected;
	/**
	 * Category whose news is on screen. Paging, pull-to-refresh and getCategory's page reset all
	 * depend on it.
	 */
	private NewsCategory lastCategory;
	private TextView containerMsg;
	private PullToRefreshListView mPullToRefreshLayout; 
	private String userId;
	/**
	 * One-based page counter. Feed and my-teams requests send page-1, global and video requests
	 * send page unchanged: page 2 becomes getNoticiaFeed(1, …) but getNewsGlobal(2, …).
	 */
	private int page = 1;
	/**
	 * Taken from the "pages" field of the last news response. initList adds the load-more row only
	 * while page is below it.
	 */
	private int totalPages = 0;
	/**
	 * Set again on every resume, so the first selection event after a resume highlights the
	 * selected cell even without a click.
	 */
	private boolean galleryFirstTime = true;
	/**
	 * News of the current category: replaced when page 1 arrives, appended to for later pages.
	 */
	private ArrayList<News> categoryNews;
	private List<VideoNews> videoNews;
	/**
	 * Gallery position now highlighted. A my-teams tap that fails the login check snaps the
	 * gallery back to it.
	 */
	private int posiotinSelected = 0;
	private boolean refresh = true;
	/**
	 * Rows of whichever list is shown. Both list builders clear and refill this same instance,
	 * which the adapter also holds.
	 */
	private List<Item> itemList;
	private AlertDialog.Builder alertDialog;
	private AdapterGeneric listAdapter;
	private SharedPreferences mSharedPreferences;
	/**
	 * Blocking progress dialog, used when nothing is on screen yet. The action-bar loader is used
	 * instead once data is shown.
	 */
	private ProgressDialog dialog;
	private String categoryName = "";
	
	//share
	private Twitter twitter;
	private RequestToken requestToken;
	private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    
    /**
     * Text typed in the publish dialog, which sendTwit posts as the status.
     */
    private String twit = "";
    
    private final int ANUNCIO = 10;
    
	/**
	 * The inflated view is kept in a field, so returning to the fragment reuses the same widgets,
	 * adapter and loaded data instead of rebuilding them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		LogEvent.getInstance(getActivity()).sendEvent("News");

		Log.e("PrincipalActivity", "onCreateView");
	    if(view == null){
	    	view = inflater.inflate(R.layout.fragment_news, null);
	    	
	    	initComponents();
	    }
		
		return view;
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    Log.e("PrincipalActivity", "onResume");
	    
	    if(getActivity() instanceof MainActivity)
	    	((MainActivity) getActivity()).content = this;
	    
	    // Every resume clears any leftover loader, restores the orange action bar and re-arms the
	    // first-selection highlight.
	    cancelLoading();
	    configActionBar();
	    galleryFirstTime = true;
	    goneMsg();
	    
		// Categories are reloaded only when the shared ResourcesFan10 flag asks for it. The flag
		// is cleared right after, so later resumes keep the current list until something sets it
		// again.
		if(ResourcesFan10.getInstance(getActivity()).isShouldRefresh()){
			getNewsCategories();
		}
		ResourcesFan10.getInstance(getActivity()).setShouldRefresh(false);
		// Facebook sharing objects are rebuilt on every resume, so comparte can only be used after
		// a resume.
		iniciaCompartir();
		
	}
	
	

	private void configActionBar() {
		setBackgroundColorActionBar(R.color.orange_action_bar);
		setTitleHeader(R.string.news_section);
		setMenuButton(R.drawable.ab_menu, null);
		setOption(android.R.color.transparent, null);
		setOption2(android.R.color.transparent, null);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The cached view is detached from its old container so the next onCreateView can return
		// it again; Android lets a view have only one parent.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeAllViews();
			}
		}
	}

	private void getNewsCategories(){
		if(ManagerConnection.checkInternetConnection(getActivity())){
			// If categories and news are already on screen, a quiet action-bar loader replaces the
			// option icon. Otherwise a blocking progress dialog covers the first load.
			if(categories != null && categoryNews != null && !categories.isEmpty() && !categoryNews.isEmpty()){
				hideOption();
				showLoading(false);
			} else {
				dialog = ProgressDialog.show(getActivity(), "", getActivity().getResources().getString(R.string.loading));
			}
			// The answer is handled by hrCategories, which builds the gallery.
			new ConnectionsWSFan10(getActivity()).getCategorias(hrCategories);
		} else{
			showAlert(getResources().getString(R.string.no_internet));
		}
	}
	
	private void initGallery() {
		if(categories != null){
			// Ascending by getOrder: for orders 3 and 1 the comparator returns 2, so the category
			// with order 1 comes first.
			Collections.sort(categories, new Comparator<NewsCategory>() {
				@Override
				public int compare(NewsCategory lhs, NewsCategory rhs) {
					return lhs.getOrder()-rhs.getOrder();
				}
			});
			
			gallery.setAdapter(new AdapterNewsGallery(getActivity(), categories));
			gallery.setSpacing(10);
			
			// If the list is too short for TAB, get throws and the catch falls back to index 0.
			// With one category, get(1) fails and category 0 is loaded instead.
			try {
				gallery.setSelection(TAB);
				if(categories != null && !categories.isEmpty())
					getCategory(categories.get(TAB), false);
			} catch (Exception e) {
				e.printStackTrace();
				gallery.setSelection(0);
				if(categories != null && !categories.isEmpty())
					getCategory(categories.get(0), false);
			}
			
			gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {

					// The first selection after a resume only highlights that cell and records its
					// position. No load happens here because the code above already requested the
					// category.
					if(galleryFirstTime){
						lastSelected = view;
						if(lastSelected!=null){
							TextView categoryName = (TextView)lastSelected.findViewById(R.id.tvCategory);
							if(categoryName!=null)
								categoryName.setTextColor(getActivity().getResources().getColor(android.R.color.white));
							
							View underline = lastSelected.findViewById(R.id.v_selector_category);
							if(underline!=null)
								underline.setVisibility(View.VISIBLE);
						}
						galleryFirstTime = false;
						posiotinSelected=position;
					} else if(posiotinSelected==position){
						if(view!=null){
							TextView categoryName = (TextView)view.findViewById(R.id.tvCategory);
							if(categoryName!=null)
								categoryName.setTextColor(getActivity().getResources().getColor(android.R.color.white));
							
							View underline = view.findViewById(R.id.v_selector_category);
							if(underline!=null)
								underline.setVisibility(View.VISIBLE);
						}
						posiotinSelected = position;
					}
					
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					// The my-teams category needs a valid logged-in user. Without one the login
					// screen opens, the gallery returns to the previous position and no news is
					// requested.
					if(categories.get(position)!=null&&categories.get(position).getName().equalsIgnoreCase(getResources().getString(R.string.my_teams))){
						UserManager.loadUser(getActivity());
						User u = ResourcesFan10.getInstance(getActivity()).getUser();
						if(u==null||u.getUserId()==null||!UserManager.userValid(u)){
							launchLogin();
							gallery.setSelection(posiotinSelected);
							return;
						} 
					} 
					// The list scrolls back to the top and paging restarts for the tapped category
					// before its first page is requested.
					mPullToRefreshLayout.getRefreshableView().setSelection(0);
					
					page = 1;
					getCategory(categories.get(position), false);
					// The previous cell is dimmed and its underline hidden before the tapped cell
					// is highlighted, so only one cell looks selected.
					if(lastSelected!=null){
						TextView previousCategory = (TextView)lastSelected.findViewById(R.id.tvCategory);
						previousCategory.setTextColor(getActivity().getResources().getColor(R.color.white_transparent_dark));
						
						View underline = lastSelected.findViewById(R.id.v_selector_category);
						underline.setVisibility(View.INVISIBLE);
					}
					
					TextView category = (TextView)view.findViewById(R.id.tvCategory);
					category.setTextColor(getActivity().getResources().getColor(android.R.color.white));
					
					lastSelected = view;
					
					View underline = view.findViewById(R.id.v_selector_category);
					underline.setVisibility(View.VISIBLE);
					
					posiotinSelected = position;
				}
			});
		}
	}
	
	private void initComponents(){
		// Finds the gallery, pull-to-refresh list and not-found message, and registers this
		// fragment as the refresh listener.
		gallery = (Gallery)view.findViewById(R.id.gallery);
		mPullToRefreshLayout = (PullToRefreshListView) view.findViewById(R.id.ptr_layout);
		mPullToRefreshLayout.setOnRefreshListener(this);
		containerMsg = (TextView) view.findViewById(R.id.tv_not_found);
		Log.e("PrincipalActivity", "llego");
		mPullToRefreshLayout.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The pull-to-refresh list puts its own header row at position 0, so list rows
				// start at 1. Only the last row, when it is the load-more row added by initList
				// while more pages remain, fetches the next page.
				int index = position-1;
				if(itemList != null && index >= 0 && index == itemList.size()-1 && itemList.get(index) instanceof ItemFeed && totalPages>1 && page<totalPages){
					page++;
					getCategory(lastCategory, false);
				}
				
			}
		});
		// Inside MainActivity the action-bar option button sends its clicks to onClick below.
		if(getActivity() instanceof MainActivity){
			((MainActivity) getActivity()).setOption(R.drawable.ab_option, this);
		}
	}
	
	
	
	/**
	 * Picks the web-service call by comparing the category name, ignoring case, with three
	 * localized strings: my teams, global and videos; any other category is fetched by its id. The
	 * videos answer goes to handlerResponseRSS and all others to handlerResponse. refreshing is
	 * true only for pull-to-refresh, where the list's own spinner already shows progress.
	 */
	private void getCategory(NewsCategory cat, boolean refreshing){
		Log.e("NewsFragment", "getCategory");
		// page resets to 1 only when a different category object is requested. Asking again for
		// the same category keeps the current page; pull-to-refresh and re-taps set it to 1 first.
		if(lastCategory != cat){
			page = 1;
		}
		lastCategory = cat;
		// A null category updates lastCategory and page but requests nothing.
		if(cat != null)
			if(cat.getName().equalsIgnoreCase(getResources().getString(R.string.my_teams))) {
				if(ManagerConnection.checkInternetConnection(getActivity())){
					// The action-bar loader is skipped when refreshing. A new progress dialog
					// opens here only when a dialog object already exists and is not showing.
					if(categories != null && categoryNews != null && !categories.isEmpty() && !categoryNews.isEmpty()){
						hideOption();
						showLoading(refreshing);
					} else {
						if(dialog != null && !dialog.isShowing())
							dialog = ProgressDialog.show(getActivity(), "", getActivity().getResources().getString(R.string.loading));
					}
					UserManager.loadUser(getActivity());
					// If no user could be loaded, no request is made and any loading indicator
					// already shown is removed.
					if(ResourcesFan10.getInstance(getActivity()).getUser() != null){
						userId = ResourcesFan10.getInstance(getActivity()).getUser().getUserId();
						new ConnectionsWSFan10(getActivity()).getNoticiaMyTeams(userId, page-1, handlerResponse);
						
						// Analytics failures are caught and logged, so they never stop a request
						// that was already sent.
						try{
							AnalyticsManager.sendQueriesByContent(getActivity(), cat.getName(), cat.getName(), "VISTA", "FAN10");
						}catch(Exception e){
							Log.e("NewsFragments", e.getMessage());
						}
					} else {
						endLoading();
					}
				} else {
					showAlert(getResources().getString(R.string.no_internet));
				}
			} else if(cat.getName().equalsIgnoreCase(getResources().getString(R.string.global))) {
				// In this branch the loader is shown before connectivity is checked, so the
				// offline path calls endLoading to remove it before the alert.
				if(categories != null && categoryNews != null && !categories.isEmpty() && !categoryNews.isEmpty()){
					hideOption();
					showLoading(refreshing);
				} else {
					if(dialog != null && !dialog.isShowing())
						dialog = ProgressDialog.show(getActivity(), "", getActivity().getResources().getString(R.string.loading));
				}
				if(ManagerConnection.checkInternetConnection(getActivity())){
					new ConnectionsWSFan10(getActivity()).getNewsGlobal(page, handlerResponse);
				} else {
					endLoading();
					showAlert(getResources().getString(R.string.no_internet));
				}
			} else if(cat.getName().equalsIgnoreCase(getResources().getString(R.string.videosrss))) {
				// The video category decides between loaders by videoNews, not categoryNews,
				// because its results are kept separately.
				if(videoNews != null && !videoNews.isEmpty()){
					hideOption();
					showLoading(refreshing);
				} else {
					if(dialog != null && !dialog.isShowing())
						dialog = ProgressDialog.show(getActivity(), "", getActivity().getResources().getString(R.string.loading));
				}
				if(ManagerConnection.checkInternetConnection(getActivity())){
					new ConnectionsWSFan10(getActivity()).getNewsVideos(page, handlerResponseRSS);
				} else {
					endLoading();
					showAlert(getResources().getString(R.string.no_internet));
				}
			} else {
				// Any other category is fetched by categoryId with the zero-based page, like my
				// teams.
				if(ManagerConnection.checkInternetConnection(getActivity())){
					if(categories != null && categoryNews != null && !categories.isEmpty() && !categoryNews.isEmpty()){
						hideOption();
						showLoading(refreshing);
					} else {
						if(dialog != null && !dialog.isShowing())
							dialog = ProgressDialog.show(getActivity(), "", getActivity().getResources().getString(R.string.loading));
					}
					new ConnectionsWSFan10(getActivity()).getNoticiaFeed(page-1, cat.getCategoryId() , handlerResponse);
					
					try{
						AnalyticsManager.sendQueriesByContent(getActivity(), cat.getName(),cat.getName(), "VISTA", "FAN10");   
						Log.e("NewsFragments", "enviando consultasTotales seccion= "+cat.getName()+".,tipoDeNota=VISTA, origenDeLaNota=FAN10, screenName="+cat.getName());
					}catch(Exception e){
						Log.e("NewsFragments", e.getMessage());
					}
				} else {
					showAlert(getResources().getString(R.string.no_internet));
				}
			}
		
	}
	
	/**
	 * Rebuilds every row from categoryNews each time, so after page 2 arrives the rows of pages 1
	 * and 2 are all rebuilt. It needs categoryNews and lastCategory to be non-null. YouTube, Vine,
	 * Twitter, image and feed news become ItemFeed rows tagged with the category name. Match news
	 * becomes ItemMatchV3 rows that open match details, Opta videos become ItemVideoOpta rows, and
	 * other types are left out.
	 */
	private void initList(){
		
		if(itemList==null)
			itemList = new ArrayList<Item>();
		else
			itemList.clear();
		
		for(int i=0; i<categoryNews.size(); i++){
			Log.e("NewsFragment", ""+categoryNews.get(i));
			switch (categoryNews.get(i).getType()) {
			case ConstantsDefinitions.NEWS_TYPE_YOUTUBE:
			case ConstantsDefinitions.NEWS_TYPE_VINE:
				ItemFeed item = new ItemFeed(getActivity());
				Log.e("NewsFragment", ""+categoryNews.get(i));
				item.setData(categoryNews.get(i));
				item.setCategory(lastCategory.getName());
				itemList.add(item);
				break;
			
			case ConstantsDefinitions.NEWS_TYPE_TWITTER:
				item = new ItemFeed(getActivity());
				item.setData(categoryNews.get(i));
				item.setCategory(lastCategory.getName());
				itemList.add(item);
				break;
			case ConstantsDefinitions.NEWS_TYPE_IMAGE:
				item = new ItemFeed(getActivity());
				item.setData(categoryNews.get(i));
				item.setCategory(lastCategory.getName());
				itemList.add(item);
				break;
			
			case ConstantsDefinitions.NEWS_TYPE_FEED:
				item = new ItemFeed(getActivity());
				item.setData(categoryNews.get(i));
				item.setCategory(lastCategory.getName());
				itemList.add(item);
				break;
			case ConstantsDefinitions.NEWS_TYPE_MATCH:
				ItemMatchV3 itemMatch = new ItemMatchV3();
				itemMatch.setData(categoryNews.get(i).getMatch());
				itemMatch.setClickListener(onClickListenerMatchList);
				itemList.add(itemMatch);
				break;
			case ConstantsDefinitions.NEWS_TYPE_VIDEO_OPTA:
				ItemVideoOpta itv = new ItemVideoOpta(getContext());
				itv.setData(categoryNews.get(i));
				itemList.add(itv);
				break;
			default:
				break;
			}
		}
		
		// Load-more row: with totalPages 3 and page 1 it is added. On page 3, or when the response
		// has a single page, it is not.
		if(totalPages>1&&page<totalPages){
			ItemFeed item = new ItemFeed(getActivity());
			item.setAddPage(true);
			itemList.add(item);
		}
		
		// One adapter serves both the news and the video list. After it is first created, later
		// builds only swap its items and notify it.
		if(listAdapter == null) {
			listAdapter = new AdapterGeneric(getActivity(), itemList);
			mPullToRefreshLayout.getRefreshableView().setAdapter(listAdapter);
		} else {
			listAdapter.setItemsList(itemList);
			listAdapter.notifyDataSetChanged();
		}
		
		// Ends the pull-to-refresh spinner once the new rows are in place.
		if(mPullToRefreshLayout.isRefreshing()) {
			mPullToRefreshLayout.onRefreshComplete();
		}
		
	}
	
    /**
     * Opens the team search screen.
     */
    View.OnClickListener onClickListenerSearchTeam = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(getActivity(), SearchTeamActivityV2.class);
	    	startActivity(i);
		}
	};
	
	/**
	 * Handles the category list. Responses that arrive while the fragment is not visible are
	 * ignored. A JSON error only dismisses the dialog, while a non-200 status also shows the
	 * no-data alert.
	 */
	ManagerConnection.ConnectionHandlerResponse hrCategories = new ManagerConnection.ConnectionHandlerResponse() {
		
		@Override
		public void onSuccess(ManagerConnection.ConnectionResponse response) {
			if(isVisible()){
				if(response.getStatusCode() == 200){
					try {
						JSONArray jsonArray = new JSONArray(response.getResponse());
						JSONParser jsonParser = new JSONParser(getActivity());
						categories = jsonParser.parseNewsCategories(jsonArray);
						NewsCategory myTeams = new NewsCategory();
						myTeams.setCategoryId(0);
						myTeams.setName(getResources().getString(R.string.my_teams));
						// The local my-teams entry, id 0, is added at index 0 before initGallery
						// sorts. Its final place therefore depends on how its getOrder value
						// compares with the server's categories.
						categories.add(0, myTeams);
						initGallery();
					} catch (JSONException e) {
						e.printStackTrace();
						if(dialog != null && dialog.isShowing())
							dialog.dismiss();
					}
				} else {
					if(dialog != null && dialog.isShowing())
						dialog.dismiss();
					showAlert(getResources().getString(R.string.no_data));
				}
			}
		}
		
		@Override
		public void onError(String message) {
			if(isVisible()){
				cancelLoading();
				setOption(R.drawable.ab_option, null);
				if(dialog != null && dialog.isShowing())	
					dialog.dismiss();
				showAlert(getResources().getString(R.string.no_data));
			}
		}
		
	};
	
	/**
	 * Handles one page of news for every category except videos. Results that arrive while the
	 * fragment is not visible are dropped.
	 */
	ManagerConnection.ConnectionHandlerResponse handlerResponse = new ManagerConnection.ConnectionHandlerResponse(){
		public void onSuccess(ManagerConnection.ConnectionResponse response){
			if(isVisible()){
				if(dialog != null && dialog.isShowing())	
					dialog.dismiss();
				cancelLoading();
				if(response.getStatusCode() == 200){
					try {
						JSONObject jsonObject = new JSONObject(response.getResponse());
						JSONArray jsonArray = jsonObject.optJSONArray("news");
						JSONParser jsonParser = new JSONParser(getActivity());
						ArrayList<News> news = jsonParser.parseNews(jsonArray);
						Log.e("NewsFragment", "Carga video opta");
						  						
						// Later pages are added to what is shown: 10 news on page 1 plus 10 on
						// page 2 gives 20 rows. Page 1 replaces the list instead.
						if(page > 1)
							categoryNews.addAll(news);
						else 
							categoryNews = news;
						
						
						// optInt gives 0 when "pages" is missing, so no load-more row is added.
						totalPages = jsonObject.optInt("pages");
						
						initList();
						
						if(categoryNews == null || categoryNews.isEmpty())
			    			containerMsg.setVisibility(View.VISIBLE);
			    		else
			    			containerMsg.setVisibility(View.GONE);
						
						// With no categories the not-found message stays visible even when news
						// arrived.
						if(categories == null || categories.isEmpty())
			    			containerMsg.setVisibility(View.VISIBLE);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// A non-200 status stops the refresh spinner and shows both the alert and the
					// not-found message, but keeps the rows already shown.
					if(mPullToRefreshLayout.isRefreshing())
						mPullToRefreshLayout.onRefreshComplete();
					showAlert(getResources().getString(R.string.no_data));
					containerMsg.setVisibility(View.VISIBLE);
				}
			}
		}
		
		
		@Override
		public void onError(String message){
			if(isVisible()){
				// endLoading removes every indicator before the no-data alert.
				endLoading();
				showAlert(getResources().getString(R.string.no_data));
			}
		}
	};
	
	/**
	 * Handles the video category. Its body is a bare JSON array, not an object with "news" and
	 * "pages". Any exception while parsing or building the list shows the no-data alert and the
	 * not-found message.
	 */
	ManagerConnection.ConnectionHandlerResponse handlerResponseRSS = new ManagerConnection.ConnectionHandlerResponse(){
		public void onSuccess(ManagerConnection.ConnectionResponse response){
			if(isVisible()){
				if(dialog != null && dialog.isShowing())	
					dialog.dismiss();
				cancelLoading();
				setOption(R.drawable.ab_option, null);
				if(response.getStatusCode() == 200){
					try {
						
						JSONArray jsonArray = new JSONArray(response.getResponse());
						JSONParser jsonParser = new JSONParser(getActivity());
						videoNews = jsonParser.parseVideoNews(jsonArray);
						
						initVideosList();
						
					} catch (Exception e) {
						e.printStackTrace();
						showAlert(getResources().getString(R.string.no_data));
						containerMsg.setVisibility(View.VISIBLE);
					}
				} else {
					showAlert(getResources().getString(R.string.no_data));
					containerMsg.setVisibility(View.VISIBLE);
				}
			}
		}
		
		
		@Override
		public void onError(String message){
			if(isVisible()){
				cancelLoading();
				setOption(R.drawable.ab_option, null);
				if(dialog != null && dialog.isShowing())	
					dialog.dismiss();
				showAlert(getResources().getString(R.string.no_data));
			}
		}
	};
	
	/**
	 * One ItemNewsVideo row per video, with no load-more row, so the video list is always a single
	 * replaced page.
	 */
	private void initVideosList(){
		if(itemList==null)
			itemList = new ArrayList<Item>();
		else
			itemList.clear();
		
		// An empty result shows the not-found message, empties the list and ends any refresh.
		if(videoNews == null || videoNews.isEmpty()){
			containerMsg.setVisibility(View.VISIBLE);
			if(listAdapter != null) {
				listAdapter.setItemsList(itemList);
				listAdapter.notifyDataSetChanged();
			}
			if(mPullToRefreshLayout.isRefreshing()) {
				mPullToRefreshLayout.onRefreshComplete();
			}
			return;
		}
		
		containerMsg.setVisibility(View.GONE);
		for(VideoNews video :videoNews){
			ItemNewsVideo item ;
				item = new ItemNewsVideo();
				item.setData(video);
				itemList.add(item);
		}
		
		
		if(listAdapter == null) {
			listAdapter = new AdapterGeneric(getActivity(), itemList);
			mPullToRefreshLayout.getRefreshableView().setAdapter(listAdapter);
		} else {
			listAdapter.setItemsList(itemList);
			listAdapter.notifyDataSetChanged();
		}
		
		if(mPullToRefreshLayout.isRefreshing()) {
			mPullToRefreshLayout.onRefreshComplete();
		}
	}
	
	/**
	 * Builds a new alert on each call, so repeated calls stack several dialogs.
	 */
	public void showAlert(String message){
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setMessage(message);
		alert.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alert.show();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		refresh = true;
		page = 1;
		getCategory(lastCategory, true);
	}

	@Override
	public void onClick(View v) {
		// The action-bar option only shows a toast.
		if(v.getId()==R.id.container_option_actionbar){
			Toast.makeText(getActivity(), "option", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Ends every sign of a feed request: the action-bar loader (the option icon comes back), the
	 * loading dialog and the pull-to-refresh spinner.
	 */
	private void endLoading(){
		cancelLoading();
		setOption(R.drawable.ab_option, null);
		if(dialog != null && dialog.isShowing())
			dialog.dismiss();
		if(mPullToRefreshLayout.isRefreshing())
			mPullToRefreshLayout.onRefreshComplete();
	}
	
	/**
	 * The action-bar loader exists only inside MainActivity and is not used during
	 * pull-to-refresh.
	 */
	protected void showLoading(boolean refreshing){
		if(getActivity() instanceof MainActivity&&!refreshing)
			((MainActivity)getActivity()).showLoading();
	}
	
	/**
	 * The alertDialog field works as a guard: while one alert is open, further calls are ignored.
	 * The alert cannot be cancelled, so only its accept button clears the field and allows the
	 * next alert.
	 */
	public void showAlert(String message, Context ctx){
		try{
			
			if(alertDialog==null){
				alertDialog = new AlertDialog.Builder(ctx);
				alertDialog.setMessage(message);
				alertDialog.setCancelable(false);
				alertDialog.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog = null;
					}
				});
					
				alertDialog.show();
			}
			
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	
	/*/////////////////////////////////// 
	/*************************************
	 * ZONA DE COMPARTE / TWITTER
	 * **********************************
	 */
	
	/* 
	 * Se inicia un dialogo con las opciones de compartir.
	 */
	private News mNew;
	/**
	 * Share menu for mNew. Facebook posts the link at once, Twitter first opens an editable text
	 * dialog, mail opens an email chooser, and WhatsApp sends a screenshot.
	 */
	private void showShareDialog() {
		final Dialog alert = new Dialog(getActivity(), R.style.CustomDialogTheme);
		alert.setContentView(R.layout.dialog_share);
		
		ImageView iv_facebook = (ImageView) alert.findViewById(R.id.iv_facebook);
		ImageView iv_twitter = (ImageView) alert.findViewById(R.id.iv_twitter);
		ImageView iv_mail = (ImageView) alert.findViewById(R.id.iv_mail);
		ImageView iv_whatsapp = (ImageView) alert.findViewById(R.id.iv_whatsapp);
				
		iv_facebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				postFacebook(getActivity().getResources().getString(R.string.share_new));
				alert.dismiss();
			}
		});
		iv_twitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPublishDialog(false);
				alert.dismiss();
			}
		});
		iv_mail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
				shareMail();
			}
		});
		iv_whatsapp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
				// WhatsApp must be installed. If the screenshot cannot be saved, nothing is sent
				// and no message appears.
				if (isPackageInstalled("com.whatsapp", getActivity())) {
					String imagePath = BitmapManager.takeScreenShot(getActivity());
					if (imagePath == null)
						return;

					// The intent is tied to the WhatsApp package, so only that app can receive the
					// PNG screenshot.
					Intent waIntent = new Intent(Intent.ACTION_SEND);
					waIntent.setType("image/png");
					waIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
					waIntent.setPackage("com.whatsapp");
					startActivity(Intent.createChooser(waIntent, "Share with"));
				    try{
						AnalyticsManager.sendUserCommentOnSocialNetwork(getActivity(), mNew.getText(), "", "", mNew.getAuthor(), "whatsapp", categoryName, "whatsapp", "");
					}catch(Exception e){
						e.printStackTrace();
					}
				} else {
				    Toast.makeText(getActivity(), "WhatsApp not Installed", Toast.LENGTH_SHORT).show();   
				}
			}
		});
		
		alert.show();
		
	}
	
	/**
	 * Posts mNew's link with the given status through ManagerFacebook. The listener dismisses the
	 * fragment's progress dialog and reports the result in a toast. onException goes through
	 * onFail, so the user sees the same error message for both.
	 */
	private void postFacebook(String status){
		OnPublishListener onPublishListener = new OnPublishListener() {

			@Override
			public void onComplete(String arg0) {
				super.onComplete(arg0);
				if(dialog != null)
					dialog.dismiss();
				try {
					AnalyticsManager.sendUserCommentOnSocialNetwork(getActivity(), mNew.getText(), "", "", mNew.getAuthor(), "facebook", categoryName, "facebook", "");
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(getActivity(), R.string.fb_publish_ok, Toast.LENGTH_SHORT).show();
				Log.i("facebook", "published");
			}

			@Override
			public void onFail(String reason) {
				super.onFail(reason);
				if(dialog != null)
					dialog.dismiss();
				
				Log.i("facebook", "published");
				Toast.makeText(getActivity(), R.string.fb_publish_error, Toast.LENGTH_LONG).show();
				
			}

			@Override
			public void onException(Throwable throwable) {
				super.onException(throwable); 
				onFail("");
			}
		};
		
		ManagerFacebook fbManager = new ManagerFacebook(getActivity());
		fbManager.updateFacebookStatus("", "", mNew.getLink(), status, onPublishListener);
	}
	
	/**
	 * Editable share text, prefilled with the share phrase and mNew's link. With facebook false
	 * the header and button are restyled for Twitter. Accept does nothing while the text is empty;
	 * otherwise it stores the text in twit and starts login-or-post. With facebook true, accept
	 * only closes the dialog.
	 */
	public void showPublishDialog(final boolean facebook) {
		final Dialog alert = new Dialog(getActivity(), R.style.CustomDialogTheme);
		alert.setContentView(R.layout.dialog_publish_social);
		final EditText etText = (EditText) alert.findViewById(R.id.etText);
		
		TextView btnAccept = (TextView) alert.findViewById(R.id.btnAccept);
		TextView btnCancel = (TextView) alert.findViewById(R.id.btnCancel);
		TextView tv_header = (TextView) alert.findViewById(R.id.container_header);
		
		if (!facebook) {
			tv_header.setText(R.string.twitter);
			tv_header.setBackgroundColor(getActivity().getResources().getColor(R.color.blue_twitter));
			btnAccept.setBackgroundResource(R.drawable.rounded_square_blue_twitter);
		}
		
		etText.setText(getActivity().getResources().getString(R.string.share_new)+" "+ mNew.getLink());
		
		btnAccept.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!etText.getText().toString().isEmpty()) {
					if (!facebook) {
						twit = etText.getText().toString();
						loginToTwitter();
					}
					alert.dismiss();
				} 
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
		
		alert.show();
	}
	
	/**
	 * The message/rfc822 type limits the chooser to email apps. If no app can take it, the
	 * exception is swallowed and no analytics event is sent.
	 */
	private void shareMail() {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_SUBJECT, "Fan10");
		i.putExtra(Intent.EXTRA_TEXT, getActivity().getResources().getString(R.string.share_new) + " "+ mNew.getLink());
		try {
		    startActivity(Intent.createChooser(i, getString(R.string.send_mail)));
		    try{
		    	AnalyticsManager.sendUserCommentOnSocialNetwork(getActivity(), mNew.getText(), "", "", mNew.getAuthor(), "email", categoryName, "email", "");
			}catch(Exception e){
				e.printStackTrace();
			}
		} catch (android.content.ActivityNotFoundException ex) {
		}
	}
	
	@SuppressLint("NewApi")
	private void loginToTwitter() {
		if (!isTwitterLoggedInAlready()) {
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
				new LoginTwitter().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else{
				new LoginTwitter().execute();
			}
		} else {
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
				new sendTwit().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else{
				new sendTwit().execute();
			}
		}
	}
	
	/**
	 * Flag written by checkTwitterState after a successful token exchange; false when it was never
	 * saved.
	 */
	private boolean isTwitterLoggedInAlready() {
		return mSharedPreferences.getBoolean("isTwitterLogedIn", false);
	}
	
	/**
	 * getPackageInfo throws NameNotFoundException for a missing package, which becomes false here.
	 */
	private boolean isPackageInstalled(String packagename, Context context) {   
		PackageManager pm = context.getPackageManager();
		try {
		pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
		return true;
		}
		catch (PackageManager.NameNotFoundException e) {
		return false;
		}   
	}
	
	/**
	 * First OAuth step. In the background it builds a Twitter client from the ShareData consumer
	 * credentials and asks for a request token for the app's callback. The token goes into the
	 * requestToken field, which checkTwitterState needs later. If the request fails, the token
	 * stays null and onPostExecute only logs.
	 */
	class LoginTwitter extends AsyncTask<Void, Void, Void> {

		ProgressDialog pDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setCancelable(false);
			pDialog.setMessage(getActivity().getString(R.string.loading));
			pDialog.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {

			ConfigurationBuilder builder = new ConfigurationBuilder();
			builder.setOAuthConsumerKey(ShareData.TWITTER_CONSUMER_KEY);
			builder.setOAuthConsumerSecret(ShareData.TWITTER_CONSUMER_SECRET);
			Configuration configuration = builder.build();
			TwitterFactory factory = new TwitterFactory(configuration);
			twitter = factory.getInstance();
			
			try {
				// Cleared first so a failed request cannot leave the token of an earlier attempt
				// for checkTwitterState to use.
				requestToken = null;
				requestToken = twitter.getOAuthRequestToken("oauth://banieros");
			} catch (TwitterException e) {
				e.printStackTrace();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (pDialog != null){
				pDialog.dismiss();
			}
			if (requestToken != null) {
				// The login dialog opens the token's authentication URL. twListener receives the
				// redirect when the user finishes.
				TwitterDialog tw = new TwitterDialog(
						getActivity(), Uri.parse(requestToken.getAuthenticationURL()).toString());
				tw.setTwitterListener(twListener);
				tw.show();
			} else {
				Log.e("Twitter", "Error al logearse a twiter");
			}
		}

	}
	
	/**
	 * Loads every link in the same WebView and returns true, so navigation never leaves it for
	 * another app.
	 */
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView webview, String url) {
			webview.loadUrl(url);
			return true;
		}
	}
	
	/**
	 * finishLogin gets the redirect URL and passes it to checkTwitterState. A login error is only
	 * logged.
	 */
	TwitterListener twListener = new TwitterListener() {
		
		@Override
		public void finishLogin(String r) {
			new checkTwitterState().execute(r);
		}
		
		@Override
		public void errorLogin() {
			Log.i("ERROR LOGIN", "");
		}
		
	};
	
	/**
	 * Second OAuth step. Only a URL starting with the callback prefix is used: its oauth_verifier
	 * and the stored requestToken are exchanged for an access token. The token, its secret and the
	 * logged-in flag are saved. onPostExecute always starts sendTwit, even after a failed
	 * exchange; sendTwit then finds no token and returns 0.
	 */
	private class checkTwitterState extends AsyncTask<String, Void, Void> {
		ProgressDialog pDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Finalizing ...");
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(String... arg) {
			Uri uri = Uri.parse(arg[0]);

			if (uri != null && uri.toString().startsWith("oauth://banieros")) {
				String verifier = uri.getQueryParameter("oauth_verifier");

				ConfigurationBuilder builder = new ConfigurationBuilder();
				builder.setOAuthConsumerKey(ShareData.TWITTER_CONSUMER_KEY);
				builder.setOAuthConsumerSecret(ShareData.TWITTER_CONSUMER_SECRET);
				Configuration configuration = builder.build();
				TwitterFactory factory = new TwitterFactory(configuration);
				Twitter twitter = factory.getInstance();
			
				try {
					AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
					SharedPreferences.Editor e = mSharedPreferences.edit();
					e.putString("oauth_token", accessToken.getToken());
					e.putString("oauth_token_secret", accessToken.getTokenSecret());
					e.putBoolean("isTwitterLogedIn", true);
					e.commit();
					Log.i("Twitter OAuth Token", "> saved");
				} catch (Exception e) {
					Log.e("Twitter Login Error", "> " + e.getMessage());
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void arg0) {
			super.onPostExecute(arg0);
			if (pDialog != null) {
				pDialog.dismiss();
			}
			new sendTwit().execute();
		}
	}
	
	
	/**
	 * Posts twit with the saved access token. doInBackground returns 0 when no token is stored,
	 * TWIT_POSTED on success, TWIT_REPEAT when Twitter reports that error code, and TWIT_ERROR
	 * otherwise. onPostExecute only logs these, plus an analytics event on success.
	 */
	class sendTwit extends AsyncTask<Void, Integer, Integer>{
		private ProgressDialog pDialog;
		
		private static final int TWIT_POSTED = 2;
		private static final int TWIT_ERROR = 3;
		private static final int TWIT_REPEAT = 187;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage(getString(R.string.loading));
			pDialog.show();
		}
		
		@Override
		protected Integer doInBackground(Void... params) {

			try {
				ConfigurationBuilder builder = new ConfigurationBuilder();
		        builder.setOAuthConsumerKey(ShareData.TWITTER_CONSUMER_KEY);
		        builder.setOAuthConsumerSecret(ShareData.TWITTER_CONSUMER_SECRET);

		        Configuration configuration = builder.build();

				String oauthToken = mSharedPreferences.getString("oauth_token", "");
				String oauthTokenSecret = mSharedPreferences.getString("oauth_token_secret", "");
	
				// A missing token or secret gets the getString default, which means the user has
				// not logged in, so nothing is sent.
				if (!oauthToken.equals("") && !oauthTokenSecret.equals("")) {
					AccessToken accessToken = new AccessToken(oauthToken, oauthTokenSecret);
					Twitter twitter = new TwitterFactory(configuration).getInstance(accessToken);		
					if (twitter != null) {

						twitter4j.Status status = twitter.updateStatus(twit);
						Log.d("envio", "> " + status.getText());
						return TWIT_POSTED;
					} else {
						Log.d("Twitter Update Error", "twitter == null");
					}
				} else {
					return 0;
				}
	
			} catch (TwitterException e) {
				
				// Any other Twitter error code also falls through to TWIT_ERROR.
				if (e.getErrorCode() == TWIT_REPEAT) {
					return TWIT_REPEAT;
				} 
			}
			return TWIT_ERROR;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			if(pDialog != null){
				pDialog.dismiss();
			}
			if (result == TWIT_ERROR) {
				Log.e("Twitter", "El twit no pudo ser posteado");
			} else if (result == TWIT_POSTED) {
				try {
					AnalyticsManager.sendUserCommentOnSocialNetwork(getActivity(), mNew.getText(), "", "", mNew.getAuthor(), "twitter", categoryName, "twitter", "");
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.e("Twitter", "Twit posteado!");
			} else if (result == TWIT_REPEAT) {
				Log.e("Twitter", "Twit repetido!");
			}else {
				Log.e("Twitter", "El twit no pudo ser posteado");
			}
		}
	}
	
	/**
	 * Opens the video of a clicked News item when its link is non-empty. YouTube news plays in
	 * YoutubeSimplePlayer if the YouTube app is installed, otherwise the link opens as a URL;
	 * every other type streams in VideoPlayerStreaming. Offline, the single-instance alert is
	 * shown. Any exception is swallowed, so a failed launch does nothing.
	 */
	OnItemClickListener imageListener = new OnItemClickListener() {
		@Override
		public void onClick(View view, Object itemValue) {
			if(itemValue instanceof News) {
				try {
					News ws = (News)itemValue;
					if(ws.getLink() != null && !ws.getLink().equals("")) {
						if(ManagerConnection.checkInternetConnection(getActivity())) {
							if(ws.getType() == ConstantsDefinitions.NEWS_TYPE_YOUTUBE) {
								if(GenericUtilities.isAppInstalled(getActivity(), "com.google.android.youtube")) {
									Intent videoIntent = new Intent(getActivity(), YoutubeSimplePlayer.class);
									videoIntent.putExtra("videoURL", ws.getLink());
									startActivity(videoIntent);
								} else {
									GenericUtilities.launchIntentViewURL(getActivity(), ws.getLink());
								}
							} else {
								Intent videoIntent = new Intent(getActivity(), VideoPlayerStreaming.class);
								videoIntent.putExtra("videoUrl", ws.getLink());
								startActivity(videoIntent);
							}
						}  else {
							showAlert(getActivity().getResources().getString(R.string.no_internet) , getActivity());
						}
					}
				} catch (Exception e) {
				
				}
			}
		}
	};
	
	/**
	 * Acts only when the clicked view's tag is a MatchObject. It opens the match details screen
	 * and passes the match under "match_detail".
	 */
	View.OnClickListener onClickListenerMatchList = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if(v.getTag() instanceof MatchObject){
				MatchObject m = (MatchObject) v.getTag();
				Intent detailIntent = new Intent(getActivity(), MatchDetailsActivityV2.class);
				detailIntent.putExtra("match_detail", m);
				startActivity(detailIntent);
			}
		}
	};
	
	
	/**
	 * Inicia el sdk para comaprtir en el boton de compartir en facebook
	 */
	private void iniciaCompartir() {
		
		// A new callback manager and share dialog on every call. Share results are only logged.
		callbackManager = CallbackManager.Factory.create();
        
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                android.util.Log.e("NewsFragmnet", "Si publico"+result.getPostId());
            }

            @Override
            public void onCancel() {
                android.util.Log.e("NewsFragmnet", "Cancelo publicacion");
            }

            @Override
            public void onError(FacebookException error) {
                android.util.Log.e("NewsFragmnet", "Sucedio error "+error.getMessage()); 
            }
        });
		
	}

	
	
	/**
	 * Se dispara la publicacion del content
	 * @param content a comaprtir
	 */
	@Override
	public void comparte(ShareContent content) {
		// Asks for publish permission, then shows the share dialog right away. shareDialog is set
		// only by iniciaCompartir in onResume, so this must not be called before the first resume.
		LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList("publish_actions"));
        shareDialog.show(content);
	}
}
