/*
 * Runs a timed word-guessing round for one category, driven by how far the phone is tilted. Words
 * for the category are fetched from a web service into palabras. Holding the phone level, or
 * tapping Play, starts a 4-second preparation countdown and then a 60-second round. During the
 * round each rotation-vector event becomes a pitch value: the level position shows the next word,
 * one tilt band counts a hit, the opposite band counts a miss, and anything steeper is a bad
 * position. The flags mPlaying, mCambio, mConto and malaPosicion decide which of these steps a
 * sensor event may take, and the results are shown when the timer ends.
 */
package com.f10.v2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.data.ManagerConnection;
import com.zalvonor.fan10.entities.BeanCategoria;
import com.zalvonor.fan10.entities.BeanPalabra;
import com.zalvonor.fan10.fragment.CategoriaJugarFragment;
import com.zalvonor.fan10.fragment.Fan10StartBaseFragment;
import com.zalvonor.fan10.utils.JSONParser;
import com.zalvonor.fan10.utils.LogEvent;
import com.zalvonor.fan10.utils.OnChangeFragment;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JugarFragment extends Fan10StartBaseFragment implements View.OnClickListener, SensorEventListener {

    /**
     * Bundle key under which newInstance stores the category and onCreate reads it back.
     */
    private static String ARG_PARAM1 = "beanCategoria";

    private OnChangeFragment mListener;

    private SensorManager mSensorManager;

    private Sensor mSensorRot;

    private TextView mPregunta;

    private Button mPlay;

    private TextView mTiempo, mPaso;

    private TextView mCorrecto;

    private TextView mtxtAciertos;
    private TextView mtxtIncorrectos;

    private CountDownTimer mTimer;

    private CountDownTimer mTimerPrepara;

    private View view;

    private BeanCategoria mBeanCategoria;

    private WindowManager mWindowManager;

    /**
     * Time of the last orientation check that was handled. estaListo uses it to handle at most one
     * check every ROTATION_WAIT_TIME_MS; detectRotation updates it but lets any non-decreasing
     * time through.
     */
    private long mRotationTime = 0;

    private final long ROTATION_WAIT_TIME_MS = 100;

    /**
     * Chooses where onSensorChanged sends each orientation: detectRotation while a round is
     * running, estaListo otherwise.
     */
    private boolean mPlaying = false;

    private int mAciertos = 0;
    private int mErrores = 0;

    public View actionBar;
    private View btnMenu, contentOptionAB,btnOption,btnOption2;

    /**
     * True while the word on screen has not been scored yet. cargaPalabras sets it and a hit or
     * miss clears it, so holding a tilt across many events counts that word only once.
     */
    private boolean mConto=false;

    /**
     * Newline-separated names of the words scored as hits and misses, shown by muestraResultado at
     * the end of the round.
     */
    private String aciertos="";
    private String incorrectos="";

    private MediaPlayer silbato;
    private MediaPlayer gol;
    private MediaPlayer poste;

    private BeanPalabra bean;
    private List<BeanPalabra> palabras;

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor editor;


    private boolean cargoPregunta = false;
    /**
     * Set once estaListo has started a round and cleared only in initComponents, so starting by
     * holding the phone level works once per view; later rounds start from the Play button.
     */
    private boolean detecto=false;
    /**
     * While true, detectRotation does not score tilts and only shows the "hold in front" prompt;
     * reaching the level band clears it.
     */
    private boolean malaPosicion = false;

    /**
     * Stores the category as a Serializable argument so onCreate can restore it when the fragment
     * is recreated.
     */
    public static JugarFragment newInstance(BeanCategoria beanCategoria) {
        JugarFragment fragment = new JugarFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, beanCategoria);
        fragment.setArguments(args);
        return fragment;
    }

    public JugarFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mBeanCategoria stays null, and configActionBar and generaPalabras both
        // read it.
        if (getArguments() != null) {
            mBeanCategoria = (BeanCategoria) getArguments().getSerializable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Sends the analytics event each time a view is requested, even when the cached view is
        // reused.
        LogEvent.getInstance(getActivity()).sendEvent("Matches");

        // The view is inflated and set up only once, so timers, sensors and sound players from the
        // first initComponents are reused when the fragment returns.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_play, null);
            initComponents();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        configActionBar();
        // Registers again the listener that onPause removed. This needs mSensorManager, which
        // initComponents sets.
        mSensorManager.registerListener(this, mSensorRot, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes all sensors for this listener; the countdown timers are not cancelled here, so a
        // running round keeps counting while paused.
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mSensorManager.unregisterListener(this, mSensorRot);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mSensorManager.unregisterListener(this, mSensorRot);
    }

    @Override
    protected void setBackgroundColorActionBar(int id) {
        actionBar.setBackgroundResource(id);
    }



    /**
     * Sets the category name as the title, puts a back icon that routes taps to onClick, a share
     * icon, and a transparent second option.
     */
    private void configActionBar(){
        setTitleHeader(mBeanCategoria.getNombre());
        setMenuButton(R.drawable.ab_back, this);
        setOption(R.drawable.ab_share, onClickListenerSearchTeam);
        setOption2(android.R.color.transparent,null);
    }

    @Override
    protected void setMenuButton(int res,View.OnClickListener listener) {
        // The icon is looked up in the activity, but the listener goes on btnMenu, which
        // initComponents must have assigned first.
        ImageView iconImage = (ImageView) getActivity().findViewById(R.id.iv_menu_actionbar);
        iconImage.setImageResource(res);
        btnMenu.setOnClickListener(listener);
    }

    private void initComponents() {
        actionBar = getActivity().findViewById(R.id.rl_content_ab);
        btnMenu = getActivity().findViewById(R.id.iv_menu_actionbar);
        configActionBar();


        // One font loaded from the assets is applied to every text view and the Play button below.
        Typeface myCustomFont = Typeface.createFromAsset(getContext().getAssets(), "Lato-Regular.ttf");

        mWindowManager = getActivity().getWindow().getWindowManager();

        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        mSensorRot = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);

        mPregunta = (TextView) view.findViewById(R.id.pregunta);
        mPregunta.setTypeface(myCustomFont);
        mTiempo = (TextView) view.findViewById(R.id.tiempo);
        mTiempo.setTypeface(myCustomFont);
        mCorrecto = (TextView) view.findViewById(R.id.correctos);
        mCorrecto.setTypeface(myCustomFont);
        mPaso = (TextView) view.findViewById(R.id.pasar);
        mPaso.setTypeface(myCustomFont);
        mtxtAciertos = (TextView) view.findViewById(R.id.aciertos);
        mtxtAciertos.setTypeface(myCustomFont);
        mtxtIncorrectos = (TextView) view.findViewById(R.id.incorrecto);
        mtxtIncorrectos.setTypeface(myCustomFont);
        mPlay = (Button) view.findViewById(R.id.play);
        mPlay.setTypeface(myCustomFont);
        // The starting screen shows only the "hold in front" prompt; the timer, the scores and the
        // Play button stay hidden until a round starts or ends.
        mPlay.setVisibility(View.GONE);
        mPregunta.setText(getString(R.string.frente));
        mTiempo.setVisibility(View.GONE);
        mCorrecto.setVisibility(View.GONE);
        mPaso.setVisibility(View.GONE);
        mtxtAciertos.setVisibility(View.GONE);
        mtxtIncorrectos.setVisibility(View.GONE);

        detecto=false;

        soundSetup();

        // 60-second round that ticks every second. When 3 or fewer seconds remain it plays the
        // poste sound once; timeout blocks repeats and onFinish sets it back to true for the next
        // round.
        mTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division shows whole seconds, e.g. 59,999 ms becomes "59".
                mTiempo.setText("" + millisUntilFinished / 1000);

                if(millisUntilFinished/1000<=3 && timeout){
                    poste.start();
                    timeout=false;
                }

            }

            @Override
            public void onFinish() {
                mTiempo.setText("00");
                // Stopping the sensor first keeps late tilts from scoring after time is up. The
                // round then shows the final hit count, offers Play again, fetches a fresh word
                // list and shows the results.
                mSensorManager.unregisterListener(JugarFragment.this);
                mPregunta.setText(getString(R.string.termino_juego) + mAciertos);
                mPregunta.setTextColor(Color.BLACK);
                mPlay.setVisibility(View.VISIBLE);
                mPlay.setText(getString(R.string.play_again));
                mTiempo.setVisibility(View.GONE);
                try{
                    getActivity().getWindow().getDecorView().setBackgroundColor(Color.WHITE);
                }catch (Exception e){
                }

                mPlaying = false;
                mSensorManager.unregisterListener(JugarFragment.this);
                generaPalabras();
                muestraResultado();
                timeout = true;
                // Cleared after muestraResultado set it, so the next preparation countdown loads a
                // word at once unless the Play handler sets it again.
                malaPosicion = false;
            }
        };
        // 4-second preparation countdown. When it ends it registers the sensor again, which the
        // end of the previous round removed, resets scores and lists, and starts the round timer.
        mTimerPrepara = new CountDownTimer(4000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTiempo.setText("" + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                mPregunta.setVisibility(View.VISIBLE);
                mTiempo.setVisibility(View.VISIBLE);
                mPlay.setVisibility(View.GONE);
                if (mSensorManager != null) {
                    mSensorManager.registerListener(JugarFragment.this, mSensorRot, SensorManager.SENSOR_DELAY_NORMAL);
                }
                mPlaying = true;
                // Setting mCambio lets the next cargaPalabras call show a new word, either right
                // here or at the first level reading.
                mCambio = true;
                if(!malaPosicion) {
                    cargaPalabras();
                }
                mCorrecto.setVisibility(View.GONE);
                mPaso.setVisibility(View.GONE);
                mAciertos = 0;
                mErrores = 0;
                aciertos = "";
                incorrectos = "";
                cargoPregunta = false;
                mtxtAciertos.setVisibility(View.GONE);
                mtxtIncorrectos.setVisibility(View.GONE);
                mTimer.start();
            }
        };

        // Early registration at game rate lets estaListo start a round as soon as the phone is
        // held level.
        if (mSensorManager != null) {
            mSensorManager.registerListener(this, mSensorRot, SensorManager.SENSOR_DELAY_GAME);
        }
        // Play repeats the reset that estaListo does, but sets malaPosicion after starting the
        // countdown, so the first word appears only once the phone is seen level during the round.
        mPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mPregunta.setVisibility(View.VISIBLE);
                mTiempo.setVisibility(View.VISIBLE);
                mPlay.setVisibility(View.GONE);
                mPregunta.setText(getString(R.string.prepare));
                getActivity().getWindow().getDecorView().setBackgroundColor(Color.WHITE);
                mPregunta.setTextColor(Color.BLACK);
                mTiempo.setTextColor(Color.BLACK);
                mCorrecto.setVisibility(View.GONE);
                mPaso.setVisibility(View.GONE);
                mAciertos = 0;
                mErrores = 0;
                mConto = false;
                aciertos="";
                incorrectos="";
                cargoPregunta = false;
                mtxtAciertos.setVisibility(View.GONE);
                mtxtIncorrectos.setVisibility(View.GONE);
                mTimerPrepara.start();
                malaPosicion = true;
            }
        });
        // First word fetch. A round can start before the response arrives; while palabras is null,
        // cargaPalabras shows nothing.
        generaPalabras();
    }

    /**
     * Asks the service for the words of the category key when a connection is available;
     * hrPalabras receives the answer. Otherwise it only shows an alert.
     */
    private void generaPalabras(){
        if (ManagerConnection.checkInternetConnection(getActivity())) {
            ConnectionsWSFan10 ws = new ConnectionsWSFan10(getActivity());
            ws.getPalabras(mBeanCategoria.getClave(), hrPalabras);
        } else {
            showAlert(getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Shows the next word only when a list is loaded and a tilt or the round start has set
     * mCambio, so staying level keeps the same word. mCount is never reset, so wrapping with the
     * modulo continues across rounds: with 5 words and mCount 7, index 2 is shown.
     */
    private void cargaPalabras(){
        if(palabras!=null && mCambio){
            bean = palabras.get(mCount % palabras.size());
            mPregunta.setText(bean.getNombre());
            mCambio = false;
            mCount++;
            mConto = true;
        }
    }

    /**
     * Handles the word request. Replies that arrive while the fragment is not visible are ignored.
     * A 200 reply replaces palabras with the parsed "palabras" array; a JSON error is only printed
     * and keeps the previous list. Other status codes and errors show the no-data alert.
     */
    ManagerConnection.ConnectionHandlerResponse hrPalabras = new ManagerConnection.ConnectionHandlerResponse(){

        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse connectionResponse) {
            if(isVisible()) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();

                if (connectionResponse.getStatusCode() == 200) {
                    try {
                        String responseString = connectionResponse.getResponse();
                        JSONObject jsonObject = new JSONObject(responseString);
                        JSONArray palabraArray = jsonObject.getJSONArray("palabras");
                        JSONParser parser = new JSONParser(getActivity());
                        palabras = parser.parsePalabras(palabraArray);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    showAlert(getResources().getString(R.string.no_data));
                }
            }
        }

        @Override
        public void onError(String error) {
            Log.e("CategoriaJugar", "regresa" + dialog);
            if(isVisible()) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                showAlert(getResources().getString(R.string.no_data));
            }
        }
    };
    /**
     * mCount counts the words shown so far and picks the next one; mCambio allows the next word to
     * be loaded.
     */
    private int mCount = 0;
    private boolean mCambio = false;


    /**
     * Alert with a single accept button that only closes it.
     */
    public void showAlert(String message){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(R.string.accept,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onClick(View v) {
        try {
            getActivity().getWindow().getDecorView().setBackgroundColor(Color.WHITE);
            CategoriaJugarFragment fragment = CategoriaJugarFragment.newInstance("");
            mListener.cambiaFrament(fragment);
            mTimer.cancel();
            mTimerPrepara.cancel();
            mSensorManager.unregisterListener(JugarFragment.this);
        }catch (Exception e){
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Unreliable readings only show a notice
        if (event.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) {
            if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
                mPregunta.setText(R.string.no_acuracy);
            }
            return;
        }

        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            // Turns the rotation vector into a 3x3 rotation matrix.
            float[] mRotationMatrix = new float[9];
            SensorManager.getRotationMatrixFromVector(
                    mRotationMatrix, event.values);

            // Remap coordinate system
            int mAxisX = SensorManager.AXIS_MINUS_Z;
            int mAxisY = SensorManager.AXIS_MINUS_X;
            Display mDisplay = mWindowManager.getDefaultDisplay();
            // Picks the remap axes for the current screen rotation, so the pitch is measured the
            // same way however the display is turned; the default case covers ROTATION_0.
            switch (mDisplay.getRotation()) {
                case Surface.ROTATION_90:
                    mAxisX = SensorManager.AXIS_Z;
                    mAxisY = SensorManager.AXIS_MINUS_X;
                    break;
                case Surface.ROTATION_180:
                    mAxisX = SensorManager.AXIS_MINUS_X;
                    mAxisY = SensorManager.AXIS_MINUS_Z;
                    break;
                case Surface.ROTATION_270:
                    mAxisX = SensorManager.AXIS_MINUS_Z;
                    mAxisY = SensorManager.AXIS_X;
                    break;
                default:
                    mAxisX = SensorManager.AXIS_X;
                    mAxisY = SensorManager.AXIS_Z;
                    break;
            }

            float[] adjustedRotationMatrix = new float[9];
            SensorManager.remapCoordinateSystem(mRotationMatrix, mAxisX,
                    mAxisY, adjustedRotationMatrix);

            // Express the updated rotation matrix as three orientation angles.
            float[] orientation = new float[3];
            // getOrientation fills azimuth, pitch and roll in radians; the code below uses only
            // the pitch at index 1.
            SensorManager.getOrientation(adjustedRotationMatrix, orientation);
            // Scaling by -57 also flips the sign, so a pitch of -0.5 rad becomes 28.5, which is
            // inside the hit band of detectRotation.
            orientation[0] = orientation[0] * -57;
            orientation[1] = orientation[1] * -57;
            orientation[2] = orientation[2] * -57;


            // Before and after a round the same readings only check whether the phone is level
            // enough to start.
            if(mPlaying)
                detectRotation(orientation);
            else
                estaListo(orientation);

        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Throttled to one check every 100 ms. A pitch strictly between -20 and 20 starts the
     * preparation countdown, once per view because of detecto. Any exception, such as a null
     * activity after detach, is swallowed.
     */
    private void estaListo(float[] orientacion){
        long curTime = System.currentTimeMillis();
        if (curTime - mRotationTime > ROTATION_WAIT_TIME_MS) {
            mRotationTime = curTime;

            if (orientacion[1] > -20 && orientacion[1] < 20 && !detecto){
                try {
                    mPregunta.setVisibility(View.VISIBLE);
                    mTiempo.setVisibility(View.VISIBLE);
                    mPlay.setVisibility(View.GONE);
                    mPregunta.setText(getString(R.string.prepare));
                    getActivity().getWindow().getDecorView().setBackgroundColor(Color.WHITE);
                    mPregunta.setTextColor(Color.BLACK);
                    mTiempo.setTextColor(Color.BLACK);
                    mCorrecto.setVisibility(View.GONE);
                    mPaso.setVisibility(View.GONE);
                    mAciertos = 0;
                    mErrores = 0;
                    mConto = false;
                    aciertos="";
                    incorrectos="";
                    cargoPregunta = false;
                    mtxtAciertos.setVisibility(View.GONE);
                    mtxtIncorrectos.setVisibility(View.GONE);
                    mTimerPrepara.start();
                    detecto = true;
                    malaPosicion = false;
                }catch (Exception e){

                }
            }
        }
    }
    /**
     * Pitch bands: 15 up to 70 is a hit, -15 down to -70 is a miss, strictly between -15 and 15 is
     * level, and anything else is a bad position. While malaPosicion is true a tilt of, say, 30
     * skips the hit branch and falls through to the bad-position branch.
     */
    private void detectRotation(float[] orientacion) {
        long curTime = System.currentTimeMillis();

        if (curTime - mRotationTime >= 0) {
            if(mPlaying) {
                mRotationTime = curTime;

                if (orientacion[1] >= 15 && orientacion[1] < 70 && !malaPosicion) {
                    mPregunta.setText(getString(R.string.correcto));
                    getActivity().getWindow().getDecorView().setBackgroundColor(Color.rgb(0, 204, 102));
                    mPregunta.setTextColor(Color.BLACK);
                    mTiempo.setTextColor(Color.BLACK);
                    // Any tilt allows the next level reading to load a new word, even a tilt that
                    // adds no score.
                    mCambio = true;
                    if (mConto) {
                        mAciertos++;
                        mConto = false;
                        // bean is the word cargaPalabras showed last, so the name saved is the one
                        // just answered.
                        aciertos = aciertos + bean.getNombre() + "\n";
                        sonido(2);
                        com.zalvonor.fan10.utils.Log.e("Estatus", "correcto" + mAciertos + " orientacion[1]=" + orientacion[1]);
                    }
                } else if (orientacion[1] <= -15 && orientacion[1] > -70 && !malaPosicion) {
                    try {
                        mPregunta.setText(getString(R.string.incorrecto));
                        getActivity().getWindow().getDecorView().setBackgroundColor(Color.RED);
                        mPregunta.setTextColor(Color.WHITE);
                        mTiempo.setTextColor(Color.WHITE);
                        mCambio = true;
                        if (mConto) {
                            mErrores++;
                            mConto = false;
                            incorrectos = incorrectos + bean.getNombre() + "\n";
                            sonido(1);
                            com.zalvonor.fan10.utils.Log.e("Estatus", "paso" + mErrores + " orientacion[1]=" + orientacion[1]);
                        }
                    } catch (Exception e) {
                    }
                } else if (orientacion[1] > -15 && orientacion[1] < 15) {
                    // Stops any whistle or goal sound; the word changes only if mCambio was set by
                    // a tilt since the last word.
                    sonido(0);
                    try {
                        cargaPalabras();
                        getActivity().getWindow().getDecorView().setBackgroundColor(Color.DKGRAY);
                        mPregunta.setTextColor(Color.WHITE);
                        mTiempo.setTextColor(Color.WHITE);
                        cargoPregunta = true;
                        malaPosicion = false;
                        com.zalvonor.fan10.utils.Log.e("Estatus", "palabra orientacion[1]=" + orientacion[1]);
                    } catch (Exception e) {
                    }
                } else {
                    sonido(0);
                    // Marks a bad position until the phone comes back to level.
                    malaPosicion = true;

                    try {
                        mPregunta.setText(getString(R.string.frente));
                        getActivity().getWindow().getDecorView().setBackgroundColor(Color.WHITE);
                        mPregunta.setTextColor(Color.BLACK);
                        mTiempo.setTextColor(Color.BLACK);
                    } catch (Exception e) {
                    }
                    com.zalvonor.fan10.utils.Log.e("Estatus", "mala posicion orientacion[1]=" + orientacion[1]);
                }
            }
        }
    }

    /**
     * Lets the last-seconds sound play only once per round; the round timer sets it back to true
     * in onFinish.
     */
    private boolean timeout = true;

    /**
     * Creates the three players once per view setup; onDetach releases them.
     */
    private void soundSetup(){
        silbato = MediaPlayer.create(getContext(), R.raw.whistle);
        gol = MediaPlayer.create(getContext(), R.raw.correcto);
        poste = MediaPlayer.create(getContext(), R.raw.household);
    }

    /**
     * Fills in the hit and miss counts and word lists, and blocks scoring until the phone is seen
     * level again.
     */
    private void muestraResultado(){
        mCorrecto.setText(getString(R.string.correcto)+": "+mAciertos);
        mPaso.setText(getString(R.string.paso)+": "+mErrores);
        mCorrecto.setVisibility(View.VISIBLE);
        mPaso.setVisibility(View.VISIBLE);
        mtxtAciertos.setVisibility(View.VISIBLE);
        mtxtIncorrectos.setVisibility(View.VISIBLE);
        mtxtAciertos.setText(aciertos);
        mtxtIncorrectos.setText(incorrectos);
        malaPosicion = true;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnChangeFragment) {
            mListener = (OnChangeFragment) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        mTimer.cancel();
        mTimerPrepara.cancel();
        silbato.release();
        gol.release();
        poste.release();
    }


    /**
     * Codes for sonido: 1 plays the whistle for a miss, 2 the goal sound for a hit, and any other
     * value only stops both.
     */
    private final int SILBATO = 1, GOL = 2, NINGUNO = 0;
    /**
     * Pauses and rewinds whichever sound is playing before starting the chosen one, so the two
     * never overlap and each starts from the beginning. The poste sound is not handled here.
     */
    private void sonido(int val){
        switch (val){
            case SILBATO:
                if (silbato.isPlaying()) {
                    silbato.pause();
                    silbato.seekTo(0);
                }
                if (gol.isPlaying()) {
                    gol.pause();
                    gol.seekTo(0);
                }
                silbato.start();
                break;
            case GOL:
                if (silbato.isPlaying()) {
                    silbato.pause();
                    silbato.seekTo(0);
                }
                if (gol.isPlaying()) {
                    gol.pause();
                    gol.seekTo(0);
                }
                gol.start();
                break;
            default:
                if (silbato.isPlaying()) {
                    silbato.pause();
                    silbato.seekTo(0);
                }
                if (gol.isPlaying()) {
                    gol.pause();
                    gol.seekTo(0);
                }
                break;
        }
    }


    /**
     * Dismissed by hrPalabras when it is showing.
     */
    private ProgressDialog dialog;
    View.OnClickListener onClickListenerSearchTeam = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

}
