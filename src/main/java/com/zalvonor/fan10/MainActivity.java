/*
 * Hosts the app's main screen. It combines a sliding side menu (MenuFragment picks sections), a
 * main frame that shows one content fragment at a time starting with news, a custom action bar
 * that fragments reconfigure, a message overlay, a tutorial pager, an ad view and a server-driven
 * promo banner. Menu-driven switches go through switchContent, which stores the fragment in
 * content and sets changedFragment; the frame is replaced only when the menu's close listener
 * calls switchContentNow(). The switchContentNow variants replace the frame at once. onCreate
 * wires views and the banner handler, and onResume applies the static group flag, requests the
 * promo banner and loads an ad.
 */
package com.zalvonor.fan10;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.data.ManagerConnection;
import com.zalvonor.fan10.data.ManagerData;
import com.zalvonor.fan10.entities.BeanBanner;
import com.zalvonor.fan10.entities.Encuesta;
import com.zalvonor.fan10.fragment.EncuestaFragment;
import com.zalvonor.fan10.fragment.MenuFragment;
import com.zalvonor.fan10.fragment.NewsFragment;
import com.zalvonor.fan10.utils.JSONParser;
import com.zalvonor.fan10.utils.Log;
import com.zalvonor.fan10.utils.MuestraBarra;
import com.zalvonor.fan10.utils.ResourcesFan10;
import com.zalvonor.fan10.utils.Tracking;
import com.zalvonor.fan10.utils.TutorialAdapter;
import com.zalvonor.fan10.utils.UserManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.utilities.adapter.AdapterGeneric;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

/**
 * Implements MuestraBarra so MenuFragment can resize the menu strip through muestra. It also
 * implements the survey fragment's listener, whose callback here does nothing.
 */
public class MainActivity extends SlidingFragmentActivity implements 
		EncuestaFragment.OnFragmentInteractionListener, MuestraBarra {
	
	private static final String REFERRER_EXTRA = "referrer";
	/**
	 * Boolean intent extra read in onCreate; when true it sets the static
	 * ManagerData.shouldChange, which makes onResume open the groups section.
	 */
	public static final String ADD_TO_GROUP = "addToGroup";
	public static final String NEW_GROUP_MESSAGE = "newGroupMessage";

//	Fragmento Activo actual.
	public Fragment content;
	
//	Menu Lateral.
	private SlidingMenu menu;
//	Define las opciones (fragmentos) que podemos usar en este menu lateral
	private MenuFragment menuFragment;
	
//	Maneja la respuesta del servicio de banners.
	private ManagerConnection.ConnectionHandlerResponse hrSeccion;
	
//	Indica si hubo un cambio de Fragment
	private boolean changedFragment = false;
	private View btnMenu;
	private View btnOption;
	private View btnOption2;
	private ImageView ivProfile;
	private ProgressBar loading;

	public View actionBar;
	private View containerMsg;
	private TextView tvMsgMain;
	private TextView tvMsgSecond;

	private AdapterGeneric adapter;
	private TextView tvTitle;
	private AdView mAdView;
	private DisplayImageOptions options;
	private RelativeLayout layoutBanner;
	private ImageView btnBanner;
	/**
	 * Static, so one loader reference is shared by every instance of this activity; loadBanner
	 * fetches it from ResourcesFan10 only the first time it is null.
	 */
	private static ImageLoader imageBanner;
	/**
	 * The promo click listener reads this field when tapped, so each loadBanner call also changes
	 * where an existing listener sends the user.
	 */
	private BeanBanner beanBanner;
	private ImageView ivBannerClose;
	private WebView ivBanner;
	private LinearLayout mAdViewContainer;


	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		
//		Seleccionamos esta actividad para que sea la principal de nuestra aplicacion.
		com.zalvonor.fan10.data.ManagerData.getInstance(this)
				.setMainActivity(this);

//		Coloco el contenido principal de la actividad.
		setContentView( R.layout.activity_main );
		
//		Definimos el contenido para el Menu Lateral.
		setBehindContentView( R.layout.menu_frame );
		mAdViewContainer = (LinearLayout) findViewById(R.id.adViewContainer);

// Create the adView
		mAdView = new AdView(getApplicationContext());
		// The ad view is built in code and added to adViewContainer here, but no ad is requested
		// until onResume, which asks for a fresh ad on every resume.
		mAdView.setAdSize(AdSize.SMART_BANNER);
		mAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");


// Add the AdView to the view hierarchy.
		mAdViewContainer.addView(mAdView);

			// A failed load hides the view and a successful one shows it, so a failed request
			// leaves no empty ad space; the failure code is logged.
			mAdView.setAdListener(new AdListener(){
				@Override
				public void onAdClosed() {
					super.onAdClosed();
				}

				@Override
				public void onAdFailedToLoad(int i) {
					super.onAdFailedToLoad(i);
					mAdView.setVisibility(View.GONE);
					Log.e("AdRequest.Builder", "quitando ads sense "+i);
				}

				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
				}

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					mAdView.setVisibility(View.VISIBLE);
				}
			});
		
//		Creamos el menu multimedia que funciona como barra que contiene
//		todas nuestas opciones.
		menuFragment = new MenuFragment();
		// Gives MenuFragment this activity as the MuestraBarra whose muestra it calls to show or
		// hide the menu strip.
		menuFragment.setMuestraBarra(this);

//		Si el Fragment principal es null, creamos uno con el NewsFragment.
		if (content == null) {
			// content is still null on a new activity instance, so news is the first section, and
			// MenuFragment is handed that same NewsFragment instance.
			content = new NewsFragment();
			menuFragment.setNewsFragment((NewsFragment) content);
		}
		
//		Definimos las variables necesarios para el area de la barra multimedia
		actionBar = findViewById( R.id.rl_content_ab );
		btnMenu = findViewById( R.id.container_menu_actionbar );
		btnOption = findViewById( R.id.container_option_actionbar );
		btnOption2 = findViewById( R.id.container_option_actionbar_2 );

		menu = getSlidingMenu();
		
		containerMsg = findViewById( R.id.container_msg_activity_main );
		tvMsgMain = (TextView) findViewById( R.id.tv_msg_main_activity_main );
		tvMsgSecond = (TextView) findViewById( R.id.tv_msg_second_activity_main );
		loading = (ProgressBar) findViewById( R.id.loading );
		tvTitle = (TextView) findViewById( R.id.tv_title_actionbar );
		
//		Listener que se activa cuando se abre el menu lateral.
		menu.setOnOpenListener(new SlidingMenu.OnOpenListener() { 
			
			// Each time the menu opens, the user is loaded if ResourcesFan10 has none, and the
			// menu list is rebuilt when MenuFragment has no adapter or an absent or empty item
			// list. Any exception during the rebuild is logged instead of escaping the callback.
			@Override public void onOpen() {
				Log.e("Notify", "ONOPEN");
				if ( ResourcesFan10.getInstance(MainActivity.this).getUser() == null ) {
					Log.i("MainActivity", "Loading user");
					UserManager.loadUser(MainActivity.this);
				}
				try {
					if ( menuFragment.getAdapGeneric() == null
							|| menuFragment.getItems() == null
							|| menuFragment.getItems().isEmpty()) {
						adapter = new AdapterGeneric(
								MainActivity.this,
								menuFragment.getItems());

						menuFragment.generateMenuListItems();
						menuFragment.setAdapGeneric( adapter );
						menuFragment.setListAdapterMenu();
						adapter.notifyDataSetChanged();
						Log.e("Notify", "if (menuFragment");
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("Notify", e.getMessage());
				}
			}
		});
	
		// initMenu installs the close listener that finishes switchContent, so it runs here in
		// onCreate, before the menu can be used to change section.
		initMenu(); // Inicializamos el menu lateral
		initWidget(); // Inicializamos los indicadores principales de la barra multimedia
		
//		Datos utiles para el uso en otras Activities.
		ResourcesFan10.getInstance( getBaseContext() ).setMenu(menu);
		ResourcesFan10.getInstance( getBaseContext() ).setBtnMenu(btnMenu);
		ResourcesFan10.getInstance( getBaseContext() ).setShouldRefresh( true );
//		Si el usuario se unio a un grupo por invitacion, se muestra la seccion de grupos.
		if ( getIntent().getBooleanExtra( ADD_TO_GROUP, false ) )
			ManagerData.shouldChange = true;

//		Definimos el contenido principal (Noticias).
		getSupportFragmentManager()
			.beginTransaction()
				.replace(R.id.main_frame_activity_main, content)
				.commit();
		
//		Definimos todo el contenido del menu lateral (Las opciones).
		getSupportFragmentManager()
			.beginTransaction()
				.replace(R.id.menu_frame, menuFragment)
				.commit();
		
		options = new DisplayImageOptions.Builder()
	    		.showImageForEmptyUri( R.drawable.ic_launcher )
	    		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
	    		.showImageOnFail( R.drawable.ic_launcher )
	    		.cacheInMemory()
				.build();



		// The promo banner starts hidden and is shown only when hrSeccion receives at least one
		// banner; the close icon hides it again until a later successful response.
		layoutBanner = (RelativeLayout)findViewById(R.id.layoutBanner);
		layoutBanner.setVisibility(View.GONE);
		btnBanner =(ImageView)findViewById(R.id.btnBannerFan10);
		ivBanner =(WebView)findViewById(R.id.bannerFan10);
		ivBannerClose=(ImageView)findViewById(R.id.bannerClose);
		ivBannerClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutBanner.setVisibility(View.GONE);
			}
		});
		// Handles the promo banner reply requested in onResume. Both the HTTP status and the
		// body's code field must be 200; for example, an HTTP 200 reply whose body has code 404
		// changes nothing. Errors, unparsable JSON and an empty banners array all leave the banner
		// as it was.
		hrSeccion = new ManagerConnection.ConnectionHandlerResponse() {
			@Override
			public void onError(String error) {

			}

			@Override
			public void onSuccess(ManagerConnection.ConnectionResponse response) {
				String json = response.getResponse();

				Log.e("NewDetail",json);


				if (response.getStatusCode() == 200) {
					JSONParser parser = new JSONParser(MainActivity.this);
					try {
						JSONObject object = new JSONObject(json);
						if (object.getInt("code") == 200) {
							List<BeanBanner> listNews = parser.parseBanner(object.getJSONArray("banners"));
							loadBanner(listNews);
							// Tracking is sent only when at least one banner came back and the
							// banner area was made visible.
							if(listNews.size()>0) {
								layoutBanner.setVisibility(View.VISIBLE);
								Log.e("NewDetail", "enviando tracking");
								new Tracking().execute(new String[]{"principal"});
							}
						}
					} catch (JSONException e) {

					}

				}
			}
		};
	}

	/**
	 * Uses only the first banner of the list; an empty list does nothing. The WebView loads the
	 * server's banner page with the image address as a parameter, while the btnBanner view opens
	 * the banner's own URL through a browsable ACTION_VIEW intent.
	 */
	private void loadBanner(List<BeanBanner> bannerList) {
		if(bannerList.size()>0){
			if (imageBanner == null) {
				imageBanner = ResourcesFan10.getInstance(this).getImageLoader();

			}
			beanBanner = bannerList.get(0);
			String image = beanBanner.getImagen();

			btnBanner.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent published = new Intent();
					published.setAction(Intent.ACTION_VIEW);
					published.addCategory(Intent.CATEGORY_BROWSABLE);
					published.setData(Uri.parse(beanBanner.getUrl()));
					startActivity(published);
				}
			});
			String html="<html><style> body{margin:0px;}</style><body><img src='"+image+"' width='100%' height='100%'></body></html>";
			ivBanner.loadUrl("http://mobile.sports-app.example:9191/cms//banner?clave=tracking&url="+image);

		}
	}
	/**
	 * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, two
	 * digits per byte; for example byte 0x0A gives "a", padded to "0a", so the 16-byte digest
	 * yields 32 characters. Returns an empty string if MD5 is not available.
	 */
	public static final String md5(final String toEncrypt) {
		try {
			final MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(toEncrypt.getBytes());
			final byte[] bytes=digest.digest();
			final StringBuilder sb = new StringBuilder();
			for (byte aByte : bytes) {
				// Masking with 0xFF turns a negative byte such as -1 into 255, giving "ff" rather
				// than the sign-extended "ffffffff".
				String s = Integer.toHexString(aByte & 0xFF);
				while (s.length() < 2) {
					s = "0" + s;
				}
				sb.append(s);
			}
			return sb.toString();
		}catch (NoSuchAlgorithmException  e){
			Log.e(MainActivity.class.getSimpleName(),e.getMessage());
		}

		return "";
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		// The ad view is paused here, resumed in onResume and destroyed in onDestroy, keeping it
		// in step with the activity's lifecycle.
		mAdView.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mAdView.destroy();
		super.onDestroy();
	}
	
	/**
	 * Establecemos un mensaje que se pueda mostrar sobre el
	 * Fragment Principal.
	 */
	public void setMsg( String msgMain, String msgSecond, android.view.View.OnClickListener event ) {
		// The same listener goes on the container and both texts, so a tap anywhere on the overlay
		// runs it. With msgSecond null, the second line is invisible but keeps its space. content
		// must already be set, as onCreate ensures, and its visible hint stays false until
		// goneMsg.
		if ( msgSecond == null )
			tvMsgSecond.setVisibility( View.INVISIBLE );
		else {
			tvMsgSecond.setVisibility( View.VISIBLE );
			tvMsgSecond.setText( msgSecond );
			tvMsgSecond.setOnClickListener( event );
		}
		content.setUserVisibleHint( false );
		containerMsg.setVisibility( View.VISIBLE );
		tvMsgMain.setText( msgMain );
		tvMsgMain.setOnClickListener( event );
		containerMsg.setOnClickListener( event );
	}

	/**
	 * Oculta el mensaje que se establecio
	 */
	public void goneMsg() {
		// INVISIBLE keeps the overlay's space. The hint is restored on whichever fragment content
		// holds now, which may differ from the one setMsg hid if a switch happened in between.
		containerMsg.setVisibility( View.INVISIBLE );
		content.setUserVisibleHint( true );
	}

	/**
	 *	Metodo que estabelece los listener por default para el area de menu y opcion
	 */
	public void initWidget() {
        // Resets the menu icon and makes both the icon area and the title toggle the side menu;
        // setMenuButton and setTitleClickListener restore this same behaviour when given null.
        ImageView iv_option = (ImageView) findViewById( R.id.iv_menu_actionbar );
        iv_option.setImageResource( R.drawable.ab_menu );
		btnMenu.setOnClickListener( new OnClickListener() {
			@Override public void onClick(View v) {
				 if ( menu != null )
					 menu.toggle();
			}
		});
		tvTitle.setOnClickListener( new OnClickListener() {
			@Override public void onClick(View v) {
				if ( menu != null )
					menu.toggle();
			}
		});
	}

	/**
	 * Funcion que cambia  imagen del boton principal
	 * @param res = id de la imagen, onClickListener = para establecer el click del boton principal.
	 */
	public void setMenuButton( int res, OnClickListener onClickListener ) {
		// The icon becomes res in both branches; a null listener restores the default menu toggle,
		// and any other listener replaces it.
		if ( onClickListener == null ) {
			ImageView iv_option = (ImageView) findViewById( R.id.iv_menu_actionbar );
			iv_option.setImageResource( res );
			btnMenu.setOnClickListener( new OnClickListener() {
				@Override public void onClick(View v) {
					 if ( menu != null )
						 menu.toggle();
				}
			});
		} else {
			ImageView iv_option = (ImageView) findViewById( R.id.iv_menu_actionbar );
			iv_option.setImageResource( res );
			btnMenu.setOnClickListener( onClickListener );
		}
	}

	/**
	 * Funcion que cambia  el onClickListener del titulo
	 * @param onClickListener = para establecer el click del titulo.
	 */
	public void setTitleClickListener( OnClickListener onClickListener ) {
		// Does nothing if the title view was not found; a null listener restores the menu toggle,
		// as initWidget sets it.
		if ( tvTitle != null ) {
			if (onClickListener != null ) {
				tvTitle.setOnClickListener( onClickListener );
			} else {
				tvTitle.setOnClickListener( new OnClickListener() {
					@Override public void onClick(View v) {
						if ( menu != null )
							menu.toggle();
					}
				});
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mAdView.resume();
		// The flag is static and set in onCreate from the ADD_TO_GROUP extra. Clearing it after
		// the switch makes the groups section open once rather than on every resume.
		if(ManagerData.shouldChange){
			ResourcesFan10.getInstance(this).setShouldRefresh(true);
			switchContentGroup();
			ManagerData.shouldChange=false;
		}

		// Without a connection, no banner request is made and the banner area is hidden; with one,
		// the reply goes to hrSeccion.
		if ( ManagerConnection.checkInternetConnection(this) ) {
			new ConnectionsWSFan10(this).getBanner("principal",2,hrSeccion);
		} else {
			Log.e("NewDetail","Sin conexion");
			layoutBanner.setVisibility(View.GONE);
		}


		// Create an ad request.
		AdRequest adRequest = new AdRequest.Builder()
				.build();

		// The listener installed in onCreate shows or hides the ad view depending on how this
		// request ends.
		mAdView.loadAd(adRequest);

		// isTestDevice only chooses which log line is written; the request is the same either way.
		if(adRequest.isTestDevice(getApplicationContext())){
			Log.e("AdRequest.Builder", "Si es test");
		}else{
			Log.e("AdRequest.Builder", "No es test");
		}

	}
	
	/**
	 * Establecemos el boton de opcion utilizando el drawable correspondiente.
	 */
	public void setOption( int res, OnClickListener onClickListener ) {
		// Makes the option button visible again, undoing setTitleHeader and hideOption.
		// setTitleHeader hides it, so a screen that wants both should set its title before calling
		// this.
		if ( btnOption != null ) {
			btnOption.setVisibility( View.VISIBLE );
			btnOption.setOnClickListener( onClickListener );
			ImageView iv_option = (ImageView) findViewById( R.id.iv_option_actionbar );
			iv_option.setImageResource( res );
		}
	}

	/**
	 * Establecemos el boton de opcion utilizando el drawable correspondiente.
	 */
	public void setOption2( int res, OnClickListener onClickListener ) {
		if ( btnOption2 != null ) {
			btnOption2.setVisibility( View.VISIBLE );
			btnOption2.setOnClickListener( onClickListener );
			ImageView iv_option = (ImageView) findViewById( R.id.iv_option_actionbar_2 );
			iv_option.setImageResource( res );
		}
	}

	/**
	 * Oculta el segundo boton de opcion.
	 */
	public void hideOption2( ) {
		// GONE releases the button's space, unlike the INVISIBLE that setTitleHeader uses.
		btnOption2.setVisibility( View.GONE );
	}
	
	/**
	 * Metodo que oculta el boton de opciones correctamente (ActionBar)
	 */
	public void hideOption( ) {
		// Hides both option buttons, while hideOption2 hides only the second.
		btnOption.setVisibility( View.GONE );
		btnOption2.setVisibility( View.GONE );
	}
	
	/**
	 * Función que cambia el título superior del ActionBar a el string indicado
	 * @param title = Titulo a establecer en el ActionBar
	 */
	public void setTitleHeader( String title ) {
		// A null title returns at once, so it neither changes the text nor hides the option
		// button.
		if ( title == null)
			return;
		// Se oculta el boton de opcion.
		if ( btnOption != null )
			btnOption.setVisibility( View.INVISIBLE );

		TextView tv = (TextView) findViewById( R.id.tv_title_actionbar );

		if ( tv != null )
			tv.setText( title );
	}
	
	/**
	 * Funcion que inicializa y configura el menu lateral.
	 */
	private void initMenu() {
		// The behind offset keeps 100 pixels of the content visible beside the open menu.
		menu.setFadeDegree( 0.35f );
		menu.setBehindOffset( 100 );
		
		menu.setFadeDegree( 0.35f );
		menu.setEnabled( false );
		menu.setTouchModeAbove( 0 );
		// Finishes switchContent: when the menu has closed and a change is pending, the flag is
		// cleared and the frame is replaced with content, so the swap happens after the menu is
		// out of the way.
		menu.setOnClosedListener( new com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnClosedListener() {
			@Override public void onClosed() {
				Log.e( "Notify", "Cerrando" + changedFragment );
				if ( changedFragment ) {
					changedFragment = false;
					switchContentNow();
				}
			}
		});
	}

    /**
     * Cambiar el Fragment al Indicado.
     */
    public void switchContent( final Fragment fragment ) {
    	// Fragments are compared by identity; choosing the one already shown just closes the menu.
    	// Otherwise content changes now, but the frame is replaced by the initMenu close listener
    	// once the menu finishes closing.
    	if ( content == fragment ) {
    		getSlidingMenu().showContent();
    		return;
    	}
    	content = fragment;
		findViewById( R.id.containerTutorial ).setVisibility(View.GONE);
		changedFragment = true;
		getSlidingMenu().showContent();
    }

	/**
	 * Cambiar el Fragment al Indicado.
	 */
	public void switchContentNowWithStack( final Fragment fragment , String name) {
		// Unlike switchContent, this replaces the frame at once and records the transaction on the
		// back stack under name, so Back with the menu closed pops to the previous fragment.
		if ( content == fragment ) {
			getSlidingMenu().showContent();
			return;
		}
		Log.e("Notify", "Si llego");
		content = fragment;
		findViewById( R.id.containerTutorial ).setVisibility(View.GONE);
		// The transaction is committed right here, so the flag is cleared and the frame is not
		// replaced again when the menu finishes closing.
		changedFragment = false;
		FragmentTransaction transaction=getSupportFragmentManager()
				.beginTransaction().addToBackStack(name);
		transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		transaction.replace(R.id.main_frame_activity_main, content).commit();
		getSlidingMenu().showContent();
	}
	
	
	/**
     * Cambiar el Fragment al Indicado.
     */
    public void switchContentNow( final Fragment fragment ) {
    	// Replaces the frame immediately with a fade, without closing the menu or using the back
    	// stack; the fragment already in content is ignored.
    	if ( content == fragment )
    		return;
		content = fragment;
		findViewById( R.id.containerTutorial ).setVisibility(View.GONE);
		FragmentTransaction transaction=getSupportFragmentManager()
				.beginTransaction();
		transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		transaction.replace(R.id.main_frame_activity_main, content).commit();
    }
    /**
     * Cambiar el Fragment al Actual
     */
    public void switchContentNow() {
		// Re-applies whatever content holds; the close listener calls it after switchContent has
		// set content.
		findViewById( R.id.containerTutorial ).setVisibility(View.GONE);
		FragmentTransaction transaction=getSupportFragmentManager()
				.beginTransaction();
		transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		transaction.replace(R.id.main_frame_activity_main, content).commit();
    }

	
	/**
	 * Cambia a la seccion de grupos.
	 */
	public void switchContentGroup() {
		// Hides the tutorial, then asks MenuFragment to change to its GROUPS option.
		findViewById( R.id.containerTutorial ).setVisibility(View.GONE);
		menuFragment.changeItemFromButton(MenuFragment.Options.GROUPS);
	}
    
    /**
     * Funcion que devuelve el sliding del menu.
     */
    @Override
    public SlidingMenu getSlidingMenu() {
    	return super.getSlidingMenu();
    }

//	Funciones para definir el comportamiento en diferentes circustancias.
    @Override public void onBackPressed() {
		// Back first closes an open menu; only with the menu closed does it reach the default
		// handling, including any back stack from switchContentNowWithStack.
		if ((menu != null) && (menu.isMenuShowing())) {
			menu.showContent();
		} else {
			super.onBackPressed();
		}
	}

    @Override public boolean onKeyDown( int keyCode, KeyEvent event ) {
    	// The hardware MENU key toggles the side menu and is consumed here.
    	if (keyCode == KeyEvent.KEYCODE_MENU) {
    		this.menu.toggle();
    		return true;
    	} else {
    		return super.onKeyDown(keyCode, event);
    	}
	}

	public ImageView getIvProfile() {
		return ivProfile;
	}

	public void setIvProfile(ImageView ivProfile) {
		this.ivProfile = ivProfile;
	}

	public void showLoading(){
		loading.setVisibility( View.VISIBLE );
	}
	
	public void cancelLoading(){
		loading.setVisibility( View.GONE );
	}

	/**
	 * Survey interactions need no handling in this activity.
	 */
	@Override
	public void onFragmentInteraction(Encuesta encuesta) {

	}

	public void initTutorial() {
		// The tutorial overlay stays until its close icon is tapped or any content switch hides
		// it.
		findViewById( R.id.containerTutorial ).setVisibility(View.VISIBLE);
		findViewById( R.id.ivCloseTutorial ).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById( R.id.containerTutorial ).setVisibility(View.GONE);
			}
		});
        ViewFlow viewFlow = (ViewFlow) findViewById(R.id.viewflow);
        CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
        
        viewFlow.setAdapter(new TutorialAdapter(this));
        viewFlow.setFlowIndicator(indic);
	}

	public void setUserDisplayName(String userName) {
		// Ignored when menuFragment has not been created yet.
		if ( menuFragment != null )
			menuFragment.setUserName( userName );
	}

	@Override
	public void muestra(boolean visible) {
	View v;
        LinearLayout.LayoutParams params;
		// Splits the row by layout weights. Visible gives the menu strip 10 and the main frame 90,
		// that is 10% and 90% of the weighted space; hidden gives 0 and 100, so the frame takes
		// all of it. Both views must have LinearLayout parameters, as the casts require.
		if (visible) {
			v = findViewById(R.id.fragment_menu);
			params = (LinearLayout.LayoutParams)v.getLayoutParams();
    		params.weight = 10.0f;
    		v.setLayoutParams(params);
    		v = findViewById(R.id.main_frame_activity_main);
			params = (LinearLayout.LayoutParams)v.getLayoutParams();
    		params.weight = 90.0f;
			v.setLayoutParams(params);
		} else {
			v = findViewById(R.id.fragment_menu);
			params = (LinearLayout.LayoutParams)v.getLayoutParams();
    		params.weight = 0.0f;
    		v.setLayoutParams(params);
    		v = findViewById(R.id.main_frame_activity_main);
			params = (LinearLayout.LayoutParams)v.getLayoutParams();
    		params.weight = 100.0f;
			v.setLayoutParams(params);
	    }
	}
}
