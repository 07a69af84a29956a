/*
 * newInstance stores every value as a fragment argument; onCreate reads the mode to decide whether
 * the page takes part in menu calls, and onCreateView builds the view from the same arguments and
 * keeps the web view for onOptionsItemSelected.
 */
package com.mivorio.dev426248.app444549;

import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A page of the classic detail screen: title, date text and the content (HTML) in a web view.
 * With openLinkInApp the web view shows the item's link, and the refresh item reloads it; without
 * it, a tap on the title opens the link.
 */
public class RSSContentFragment extends Fragment
{
    private WebView webView;

    public static RSSContentFragment newInstance(String title, String link, String content, String pubDateFormatted,
            boolean openLinkInApp)
    {
        // Arguments survive the system recreating the fragment, which constructor fields would
        // not.
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("link", link);
        args.putString("content", content);
        args.putString("pubDateFormatted", pubDateFormatted);
        args.putBoolean("openLinkInApp", openLinkInApp);
        RSSContentFragment fragment = new RSSContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Only a page that loads the link takes part in options menu calls, so only such a page
        // handles refresh.
        setHasOptionsMenu(getArguments().getBoolean("openLinkInApp"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final Bundle args = getArguments();
        View view = inflater.inflate(R.layout.rss_content_fragment, container, false);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(args.getString("title"));
        ((TextView) view.findViewById(R.id.date)).setText(args.getString("pubDateFormatted"));
        webView = (WebView) view.findViewById(R.id.content);
        if (args.getBoolean("openLinkInApp"))
        {
            webView.loadUrl(args.getString("link"));
        }
        else
        {
            // The HTML is passed as text with no base URL, so relative links in it do not resolve
            // against the item's site.
            webView.loadDataWithBaseURL(null, args.getString("content"), "text/html", "utf-8", null);
            title.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        // With no app to view the link, a short message appears instead of a
                        // crash.
                        LinkUtils.openUrl(getActivity(), args.getString("link"));
                    }
                    catch (ActivityNotFoundException ex)
                    {
                        Toast.makeText(getActivity(), R.string.error_loading_url, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.refresh)
        {
            // webView is set in onCreateView, so this works only once the view exists.
            webView.reload();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
