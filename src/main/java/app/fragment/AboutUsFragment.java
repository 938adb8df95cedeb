/*
 * Shows an about screen whose content comes from one server call. onCreateView inflates the
 * layout, binds the header and detail views, starts loadAboutUs, and wires both the hardware back
 * key and the header back image to pop the fragment back stack. loadAboutUs posts a form request
 * through the shared Volley queue. Its listener runs after onCreateView has returned, so every
 * view it touches must already be bound. On success it fills the text views and renders the
 * description HTML in the WebView; on any failure it shows the not-found text.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Request;
import com.android.volley.Response;

import com.fenvitia.freshlist.R;
import com.fenvitia.freshlist.utils.DialogHelper;
import com.fenvitia.freshlist.utils.ImageCacheManager;
import com.fenvitia.freshlist.utils.UserPreferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsFragment extends Fragment implements View.OnClickListener{

    /**
     * Host activity captured in onCreateView; the DialogHelper is built from it.
     */
    private Context context;
    private DialogHelper messageHelper;
    private ProgressBar progressBar;
    private LinearLayout contentLayout;
    TextView title,versionText,companyText,emailText,websiteText,contactText,notFoundText;
    private WebView webView;
    ImageView backButton;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_about_us, container, false);

        title = (TextView) view.findViewById(R.id.layout_back_bar_1_txt_title);
        backButton = (ImageView) view.findViewById(R.id.layout_back_bar_1_img_back);
        title.setText("About Us");
        /* Initialize Session And DialogHelper*/
        context = getActivity();
        new UserPreferences(context);
        messageHelper = new DialogHelper(context);

        /* Assign Variable From UserInterface */

        contentLayout = (LinearLayout) view.findViewById(R.id.about_us_layout);
        progressBar = (ProgressBar) view.findViewById(R.id.about_us_progress_bar);

        notFoundText = (TextView) view.findViewById(R.id.about_us_txt_not_found);
        versionText = (TextView) view.findViewById(R.id.about_us_txt_version);
        companyText = (TextView) view.findViewById(R.id.about_us_txt_company);
        emailText = (TextView) view.findViewById(R.id.about_us_txt_email);
        websiteText = (TextView) view.findViewById(R.id.about_us_txt_website);
        contactText = (TextView) view.findViewById(R.id.about_us_txt_contact);

        webView = (WebView) view.findViewById(R.id.about_us_web_view);

        // Called only after every view the callbacks write to has been looked up, because the
        // response can arrive at any time after this point.
        loadAboutUs();

        // The root view must be focusable in touch mode and hold focus, otherwise key events never
        // reach the OnKeyListener below and the back key would not pop this fragment.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Only ACTION_UP pops, so one press pops one entry; the key-down and all other
                // keys return false and go on to normal handling.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK)
                {
                    getActivity().getSupportFragmentManager().popBackStack();
                    return true;
                }
                else
                {
                    return false;
                }
            }
        } );
        backButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view)
    {
        // A plain identity check is enough because this fragment registers itself as click
        // listener only on backButton.
        if(view==backButton)
        {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /*Method for load data from server*/

    public void loadAboutUs()
    {
        // The progress bar stays visible until one of the two listeners runs; every path through
        // them hides it.
        progressBar.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://grocery.example/app/action.php", new Listener<String>() {
            @Override
            public void onResponse(String response)
            {
                progressBar.setVisibility(View.GONE);
                System.out.println("Res: "+response);

                try
                {
                    JSONObject jsonObject = new JSONObject(response);
                    // data is read as text and parsed into an array, which works whether the
                    // server sends an array or a string holding one. A missing data, status or
                    // message key throws JSONException and ends in the catch below.
                    JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    if(status.equals("success"))
                    {
                        // Every element writes to the same views, so with several entries the last
                        // one is what stays shown. An empty array leaves the layout's defaults in
                        // place and still hides the not-found text.
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject curObj = jsonArray.getJSONObject(i);

                            String appEmail = curObj.getString("app_email");
                            String appVersion = curObj.getString("app_version");
                            String appAuthor = curObj.getString("app_author");
                            String appContact = curObj.getString("app_contact");
                            String appWebsite = curObj.getString("app_website");
                            String appDescription = curObj.getString("app_description");

                            versionText.setText(appVersion);
                            emailText.setText(appEmail);
                            companyText.setText(appAuthor);
                            websiteText.setText(appWebsite);
                            contactText.setText(appContact);
                            webView.getSettings().setDefaultFontSize(13);
                            // The description goes into the body unescaped, so any HTML it carries
                            // is rendered; the inline style sets a font from the app assets, grey
                            // text and a 1.6 line height.
                            String text = "<html><head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/philosopher.ttf\")}body{font-family: MyFont;color: #8b8b8b;line-height:1.6}</style></head><body>"+appDescription+"</body></html>";
                            // The MIME string names UTF-8 and the encoding argument repeats it, so
                            // non-ASCII characters in the description display correctly.
                            webView.loadDataWithBaseURL(null,text, "text/html;charset=UTF-8", "utf-8", null);
                        }
                        notFoundText.setVisibility(View.GONE);

                    }
                    else
                    {
                        messageHelper.showCustomMessage("Notify",message);
                        notFoundText.setVisibility(View.VISIBLE);
                    }
                    // The content layout is revealed for both a success and a non-success status,
                    // but not after a parse error or a network error, where only the not-found
                    // text appears.
                    contentLayout.setVisibility(View.VISIBLE);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    notFoundText.setVisibility(View.VISIBLE);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP error leaves the content layout hidden and shows only the
                // not-found text.
                progressBar.setVisibility(View.GONE);
                notFoundText.setVisibility(View.VISIBLE);
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                // Volley sends these entries as form fields of the POST body; action selects which
                // data the server returns.
                params.put("action", "AboutUs");
                return params;
            }
        };
        // The request joins the queue held by the ImageCacheManager singleton, the same queue the
        // product list uses.
        ImageCacheManager.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }
}
