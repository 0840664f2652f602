package com.quanevex.tecneg.ventasruta.Visitas.CapturaPedidos;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Shown by CapturaDeArticulo when the article has no price and the configuration does not allow
 * typing one. Its only button runs the listener set by the caller, which returns to the order.
 */
public class DialogPrecioManual extends DialogFragment {

    private DialogInterface.OnClickListener listener;

    public DialogPrecioManual() {
    }

    public void setListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Artículo sin precio")
                .setMessage("Este artículo no tiene un precio asignado en la lista de precios del cliente, no se puede agregar al documento.")
                .setPositiveButton("Aceptar", listener);
        return builder.create();
    }
}
