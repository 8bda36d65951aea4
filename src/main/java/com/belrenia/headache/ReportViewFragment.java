/*
 * Shows a report URL in a WebView and lets the user share it. While the fragment is visible it
 * takes over the activity's left menu icon and share button for back and share actions, and it
 * sets the sliding menu's touch mode to 2. onDestroyView gives these back to the main activity, so
 * each setup step in onCreateView has a matching restore step there.
 */
package com.belrenia.headache;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.belrenia.fragment.SODAFragment;
import com.belrenia.headache.controller.MainController;
import com.belrenia.web.CustomWebClient;
import com.belrenia.web.SODAWebClient;

/**
 * The report view fragment used to show and share the report.
 */
public class ReportViewFragment extends SODAFragment implements View.OnClickListener {

    /**
     * The URL of the report to be shown.
     */
    private String url;

    /**
     * The image view that represents the back button.
     */
    private ImageView ivBack;

    /**
     * The button used to share the report.
     */
    private Button btExport;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.info, container, false);

        // Looked up in the activity, not this fragment's layout, because the toolbar belongs to
        // the activity.
        ivBack = (ImageView) getActivity().findViewById(R.id.iv_menu_left);
        ivBack.setImageResource(R.drawable.ic_back);
        ivBack.setOnClickListener(this);

        btExport = (Button) getActivity().findViewById(R.id.bt_share);
        btExport.setVisibility(View.VISIBLE);
        btExport.setOnClickListener(this);

        // Disable the sliding menu touch while the report is shown
        MainController.getInstance().getMainActivity().menu.setTouchModeAbove(2);

        // Set by ReportFragment. If the fragment has no arguments, this call throws.
        url = getArguments().getString("URL");

        WebView webView = (WebView) view.findViewById(R.id.webview);
        webView.setWebViewClient(new CustomWebClient());
        webView.setWebChromeClient(new SODAWebClient(getActivity()));
        webView.getSettings().setJavaScriptEnabled(true);
        // Together with overview mode, this fits a wide report page to the screen width.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.loadUrl(url);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Hands both views back to the main activity, which must act as their click listener.
        ivBack.setImageResource(R.drawable.ic_menu);
        ivBack.setOnClickListener(MainController.getInstance().getMainActivity());

        btExport.setVisibility(View.INVISIBLE);
        btExport.setOnClickListener(MainController.getInstance().getMainActivity());

        // Resets the touch mode to 1, undoing the 2 set in onCreateView.
        MainController.getInstance().getMainActivity().menu.setTouchModeAbove(1);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.iv_menu_left:
                // Popping returns to the previous fragment, which triggers onDestroyView and its
                // restore steps.
                getFragmentManager().popBackStack();
                hideKeyboard(v);
                break;
            case R.id.bt_share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text is the report_share string followed by the URL in parentheses.
                sendIntent.putExtra(Intent.EXTRA_TEXT, String.format("%s (%s)", getString(R.string.report_share), url));
                sendIntent.setType("text/plain");
                getActivity().startActivity(Intent.createChooser(sendIntent, "Enviar para..."));
                break;
            default:
                break;
        }
    }
}
