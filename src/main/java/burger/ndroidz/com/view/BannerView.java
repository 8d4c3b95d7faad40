/*
 * Puts the banner layout on the activity and routes clicks on both of its buttons to one listener.
 * The listener tells the buttons apart by the Button it is passed.
 */
package burger.ndroidz.com.view;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import burger.ndroidz.com.Main;
import burger.ndroidz.com.R;

/**
 * The free version's screen between levels: a word on the full version, Buy and Continue.
 */
public class BannerView {

    private Main activity;
    private IBannerListener listener;

    public BannerView(Main activity) {
        this.activity = activity;
    }

    public void setListener(IBannerListener listener) {
        this.listener = listener;
    }

    public void show() {
        activity.setContentView(R.layout.banner_view);
        ((TextView) activity.findViewById(R.id.banner_view_text)).setTypeface(Main.typeFacePastelCrayon);
        // The listener field is read at click time. So setListener may come before or after show,
        // but it must come before the first click.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onButtonClicked((Button) v);
            }
        };
        int[] buttons = { R.id.banner_view_buy_button, R.id.banner_view_continue_button };
        for (int id : buttons) {
            Button button = (Button) activity.findViewById(id);
            button.setTypeface(Main.typeFacePastelCrayon);
            button.setOnClickListener(click);
        }
    }

    public interface IBannerListener {
        public void onButtonClicked(Button button);
    }
}
