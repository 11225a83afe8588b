/*
 * Hosts an interactive crop screen. The host supplies a bitmap with setBitmap and a callback with
 * setListener before the fragment starts. onStart builds a CropView from that bitmap, centres it
 * in its container, and wires eleven mode buttons plus ok, apply and cancel to one shared click
 * listener. A mode click switches CropView's mode and highlights the matching button. Apply reads
 * the crop edges from CropView and reports them through CropListener.onApply, and cancel calls
 * onCancel. Both go through the listener only once onStart has set ready.
 */
package crop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cas.happy.birthday.photo.frames.R;

public class CropFragment extends Fragment {

    String imagePath;
    /**
     * Read only in onStart when CropView is built, so setBitmap must be called before the fragment
     * starts.
     */
    Bitmap cropBitmap;

    Context context;

    CropView cropView;

    Button modeButtons[];
    /**
     * Set true in onStart after CropView exists. applyCrop and cancelCrop do nothing while it is
     * false, so early clicks never read an unbuilt CropView.
     */
    boolean ready=false;

    CropListener listener;

    public interface CropListener {
        void onApply(int left,int top,int right,int bottom);
        void onCancel();
    }

    /**
     * One instance, held in clickListener, serves every button, and myClickHandler decides the
     * action from the view id.
     */
    class ButtonClickRelay implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            myClickHandler(v);
        }
    }

    View.OnClickListener clickListener = new ButtonClickRelay();


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);

        // Kept for constructing CropView in onStart.
        this.context = this.getActivity();
        this.getActivity();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_crop, container, false);

        final HorizontalScrollView sv = (HorizontalScrollView) rootView.findViewById(R.id.horizontalScrollView);
        final LinearLayout footer = (LinearLayout) rootView.findViewById(R.id.ll_fragment_crop_footer);
        // After 500 ms the strip scrolls right by the measured width of the footer's first child.
        // At 1500 ms the second runnable returns it to the left edge. The first runnable needs the
        // footer to have at least one child by then.
        sv.postDelayed(new Runnable() {

            public void run() {

                sv.scrollTo(footer.getChildAt(0).getMeasuredWidth(), 0);

            }
        }, 500);
        sv.postDelayed(new Runnable() {

            public void run() {

                sv.fullScroll(HorizontalScrollView.FOCUS_LEFT);

            }
        }, 1500);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();



        imagePath = null;
        ready = true;
        // imagePath is cleared just before this call, so the cropped image comes from cropBitmap,
        // and the screen's pixel size is passed as the available area.
        cropView = new CropView(context,imagePath,getResources().getDisplayMetrics().widthPixels,getResources().getDisplayMetrics().heightPixels,cropBitmap,1);
        RelativeLayout ll = getView().findViewById(R.id.crop_view_container);
        RelativeLayout.LayoutParams RLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Centres the view on both axes.
        RLP.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        RLP.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        ll.addView(cropView,RLP);


        // Slot i holds button i+1 and stands for mode i. myClickHandler and selectButton both
        // depend on this index mapping.
        modeButtons = new Button[11];

        modeButtons[0] = getView().findViewById(R.id.button1);
        modeButtons[1] = getView().findViewById(R.id.button2);
        modeButtons[2] = getView().findViewById(R.id.button3);

        modeButtons[3] = getView().findViewById(R.id.button4);
        modeButtons[4] = getView().findViewById(R.id.button5);
        modeButtons[5] = getView().findViewById(R.id.button6);
        modeButtons[6] = getView().findViewById(R.id.button7);
        modeButtons[7] = getView().findViewById(R.id.button8);
        modeButtons[8] = getView().findViewById(R.id.button9);
        modeButtons[9] = getView().findViewById(R.id.button10);
        modeButtons[10] = getView().findViewById(R.id.button11);


        // add listeners
        for ( Button mb : modeButtons )
            mb.setOnClickListener(clickListener);

        Button ok = getView().findViewById(R.id.button_ok);
        ok.setOnClickListener(clickListener);
        View ap = getView().findViewById(R.id.button_apply_action);
        ap.setOnClickListener(clickListener);
        View ca = getView().findViewById(R.id.button_cancel_action);
        ca.setOnClickListener(clickListener);


        // Highlight and mode start at 0 together, so the UI and CropView agree before any click.
        selectButton(0);
        cropView.setMode(0);
    }


    /**
     * Unlike cancelCrop, this calls the listener without checking ready.
     */
    public void cancel() {
        listener.onCancel();
    }

    public void setBitmap(Bitmap bitmap) {
        cropBitmap=bitmap;
    }

    public void setListener(CropListener listener) {
        this.listener=listener;
    }


    /**
     * Resets every button to the unselected border and colour, then styles only index id. id must
     * be 0 to 10, or the array access throws.
     */
    void selectButton(int id) {

        for ( int i=0 ; i < modeButtons.length ; ++i ) {
            modeButtons[i].setBackgroundResource(R.drawable.crop_border);
            modeButtons[i].setTextColor(ContextCompat.getColor(this.getActivity(), R.color.black_50));
        }
        modeButtons[id].setBackgroundResource(R.drawable.crop_border_selected);
        modeButtons[id].setTextColor(ContextCompat.getColor(this.getActivity(), R.color.white_fa));
    }


    private void cancelCrop() {
        if ( ready )
            listener.onCancel();
    }

    private void applyCrop() {
        // Passes CropView's edges in left, top, right, bottom order. setListener must have been
        // called, because listener is dereferenced without a check.
        if ( ready )
            listener.onApply(cropView.getLeftPos(), cropView.getTopPos(), cropView.getRightPos(), cropView.getBottomPos());
    }



    // handles click for all buttons
    public void myClickHandler(View v) {
        // button1 to button11 select modes 0 to 10. For example, button4 calls setMode(3) and
        // selectButton(3). button_ok and button_apply_action both apply, and an id that matches
        // nothing is ignored.
        int id = v.getId();
        if ( id == R.id.button1 ) {
            cropView.setMode(0);
            selectButton(0);
        }
        else if ( id == R.id.button2 ) {
            cropView.setMode(1);
            selectButton(1);
        }
        else if ( id == R.id.button3 ) {
            cropView.setMode(2);
            selectButton(2);
        }
        else if ( id == R.id.button4 ) {
            cropView.setMode(3);
            selectButton(3);
        }
        else if ( id == R.id.button5 ) {
            cropView.setMode(4);
            selectButton(4);
        }
        else if ( id == R.id.button6 ) {
            cropView.setMode(5);
            selectButton(5);
        }
        else if ( id == R.id.button7 ) {
            cropView.setMode(6);
            selectButton(6);
        }
        else if ( id == R.id.button8 ) {
            cropView.setMode(7);
            selectButton(7);
        }
        else if ( id == R.id.button9 ) {
            cropView.setMode(8);
            selectButton(8);
        }
        else if ( id == R.id.button10 ) {
            cropView.setMode(9);
            selectButton(9);
        }
        else if ( id == R.id.button11 ) {
            cropView.setMode(10);
            selectButton(10);
        }
        else if ( id == R.id.button_ok )
            applyCrop();
        else if ( id == R.id.button_apply_action )
            applyCrop();
        else if ( id == R.id.button_cancel_action )
            cancelCrop();
    }



}
