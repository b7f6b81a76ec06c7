/*
 * Shows a static about screen. The layout is inflated once per view creation. The site button
 * opens a URL taken from a string resource, and the rate link opens a fixed URL; both go out
 * through ACTION_VIEW intents. Each resume sets the title and hides the soft keyboard, and the
 * home action pops the parent fragment manager's back stack.
 */
package app.dictionary.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ralbetra.eniddictionaryfree.R;

import base.BaseFragment;

public class AboutFragment extends BaseFragment {

    private TextView feedbackTextView;

    private Button siteButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View aboutView = inflater.inflate(R.layout.about_layout, container, false);

        feedbackTextView = aboutView.findViewById(R.id.rateLink);
        siteButton = aboutView.findViewById(R.id.siteButton);

        siteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The URL is read from resources on each tap, so it can be changed without
                // touching this code.
                String aboutUrl = getResources().getString(R.string.about_page_url);
                Intent showDescription = new Intent(Intent.ACTION_VIEW, Uri.parse(aboutUrl));
                startActivity(showDescription);
            }
        });

        feedbackTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Intent showDescription = new Intent(Intent.ACTION_VIEW, Uri.parse("http://dictionary.example/"));
                startActivity(showDescription);
            }
        });

        // Makes link spans inside the text respond to touches, in addition to the click listener
        // set on the whole view above.
        feedbackTextView.setMovementMethod(LinkMovementMethod.getInstance());

        return aboutView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home pops one entry off the parent back stack and falls through to return true; every
        // other item is passed to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                getParentFragmentManager().popBackStack();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.about);

        // Runs on every resume, not only on creation, so the keyboard stays hidden when the user
        // returns from another screen.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
