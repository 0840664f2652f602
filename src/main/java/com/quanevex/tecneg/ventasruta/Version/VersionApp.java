/*
 * Shows an about dialog. onCreateView inflates the layout, writes the static version string into
 * one text view, makes a second text view a tappable HTML link, and routes the OK button to this
 * fragment's onClick, which dismisses the dialog. The title is set through getDialog(), so the
 * fragment must be shown as a dialog.
 */
package com.quanevex.tecneg.ventasruta.Version;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quanevex.tecneg.ventasruta.R;

public class VersionApp extends DialogFragment implements View.OnClickListener {

    private TextView textViewVersion;
    private TextView linkTecNeg;
    private Button botonOk;
    /**
     * Public and not final, so other code can read or replace it. The text view copies it only
     * when the view is created.
     */
    public static String version = "2.5.3";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View fl = inflater.inflate(R.layout.fragment_version_app, container, false);
        textViewVersion = (TextView) fl.findViewById(R.id.textViewVersion);
        textViewVersion.setText("Versión: " + version);

        linkTecNeg = (TextView) fl.findViewById(R.id.linkTecNeg);
        linkTecNeg.setText(Html.fromHtml("<a href=http://ejemplosoft.example/inicio>Ejemplo Soft"));
        // Without LinkMovementMethod the anchor is drawn as a link, but tapping it does nothing.
        linkTecNeg.setMovementMethod(LinkMovementMethod.getInstance());

        botonOk = (Button)fl.findViewById(R.id.buttonOk);
        botonOk.setOnClickListener(this);

        getDialog().setTitle("Acerca de ...");

        return  fl;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonOk){
            this.dismiss();
        }
    }
}
