/*
 * Manages a Bluetooth RFCOMM link to the paired printer whose MAC address is stored in
 * ConfTicketDB, and sends text to it in fixed-size chunks. activarBluetoth either asks the user to
 * enable Bluetooth or goes on to elegirDispositivo, which opens a ConnectThread for the matching
 * bonded device. On a successful connect, mantenerConexion wraps the socket in a ConnectedThread
 * and notifies observers. enviaMensaje needs that ConnectedThread to exist, and terminaConexion or
 * terminarImpresion close the link.
 */
package com.quanevex.tecneg.Impresora;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.quanevex.tecneg.bd.ConfTicketDB;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Observable;
import java.util.Set;
import java.util.UUID;

public class ConexionImpresora extends Observable
{
    private ConnectedThread conexion;
    ConnectThread hiloConxion;
    private BluetoothAdapter adaptadorBlue;
    private Activity contexto;
    /**
     * Maximum line length, read from ConfTicketDB once in the constructor; it sets the chunk size
     * in enviaMensaje.
     */
    private int longitud;

    public ConexionImpresora(Activity conte)
    {
        contexto = conte;
        adaptadorBlue = BluetoothAdapter.getDefaultAdapter();
        longitud = new ConfTicketDB(conte).getMaxlong();
    }

    public boolean activarBluetoth()
    {
        // Stays true whenever an adapter exists, even when only the enable request with request
        // code 1 was launched; in that case no device is chosen here.
        boolean encendido = true;
        if (adaptadorBlue != null)
        {
            if (!adaptadorBlue.isEnabled())
            {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                contexto.startActivityForResult(enableBtIntent, 1);
            }
            else
            {
                elegirDispositivo();
            }
        }
        else
        {
            Toast.makeText(contexto, "Este dispositivo no puede vincularse", Toast.LENGTH_SHORT).show();
            encendido = false;
        }
        return encendido;
    }

    public void elegirDispositivo()
    {
        Set<BluetoothDevice> pairedDevices = adaptadorBlue.getBondedDevices();
        // With no bonded devices nothing happens and no message is shown; otherwise only a device
        // whose address equals the stored MAC is connected.
        if (pairedDevices.size() > 0)
        {
            String mac  = new ConfTicketDB(contexto).getImpresora();
            if(mac == null)
                Toast.makeText(contexto, "No se configuro impresora", Toast.LENGTH_SHORT).show();
            else
                for (BluetoothDevice device : pairedDevices)
                    if (device.getAddress().equals(mac))
                    {
                        hiloConxion = new ConnectThread(device, this);
                        hiloConxion.run();
                    }
        }
    }

    public Set<BluetoothDevice> getDispositivosEmparejados()
    {
        Set<BluetoothDevice> pairedDevices = adaptadorBlue.getBondedDevices();
        return pairedDevices;
    }

    public void mantenerConexion(BluetoothSocket bts)
    {
        conexion = new ConnectedThread(bts);
        conexion.run();
        Log.i("IMPRIME", "Se establecio conexion en el hilo");
        // Observable only notifies after setChanged. Observers hear nothing until the
        // ConnectedThread exists, so they can send text as soon as they are told.
        setChanged();
        notifyObservers();
    }

    // Sends the text to the printer in chunks of (longitud + 1) * 10 characters
    public void enviaMensaje(String m)
    {
        int inicio = 0, fin;
        int caracT = m.length();
        // Worked example: longitud 31 gives multiplo 320, and a 700-character text gives seciones
        // 2, so the loop sends [0,320), [320,640) and [640,700). When the length is an exact
        // multiple, the last pass sends an empty string.
        int multiplo = (longitud+1)*10;
        int seciones = caracT / multiplo;
        Log.i("MENSAJE", "Tamanio:" + caracT + ", Multiplo:" + multiplo + ", Secciones:" + seciones);
        for (int i = 0; i <= seciones; i++)
        {
            fin = (multiplo * (i+1));
            if(fin > caracT)
                fin = caracT;
            Log.i("IMPRE", "Incio:" + inicio + ", Fin:" + fin);
            String cortado = m.substring(inicio, fin);

            // ISO-8859-1 maps each character to one byte. A null conexion, or a null output stream
            // when the streams could not be obtained, surfaces as NullPointerException and stops
            // the loop.
            try {conexion.write(cortado.getBytes(Charset.forName("ISO-8859-1")));}
            catch(NullPointerException e){Log.e("Errorsaso", "Sin conexion: " + e.getMessage()); break;}
            // The chunk is written first and fallo is checked afterwards. Once a write fails the
            // flag stays set for this ConnectedThread, so each later enviaMensaje stops after its
            // first chunk.
            if (conexion.fallo)
            {
                Log.e("IMPRE", "Se detiene el envio por error de escritura");
                break;
            }
            Log.i("IMPRE", "Imprimiendo:\n" + cortado);
            // Pauses 750 ms after each chunk before sending the next.
            try { Thread.sleep(750);}
            catch (InterruptedException e)
            {Log.e("IMPRE", "Error en sleep ");}
            inicio = fin;
        }
    }

    public void terminaConexion()
    {
        // Throws NullPointerException if no connection was made; terminarImpresion swallows that
        // case instead.
        conexion.cancel();
        hiloConxion.cancel();
    }
    public void terminarImpresion()
    {
        try
        {
            // Once connected, both threads hold the same socket, so closing either one ends the
            // link. A null hiloConxion stops this block before conexion is touched.
            hiloConxion.cancel();
            conexion.cancel();
        }
        catch (NullPointerException e)
        { }
    }

    private class ConnectedThread extends Thread
    {
        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;
        /**
         * Set when a write fails and read directly by enviaMensaje in the enclosing class.
         */
        private boolean fallo;

        public ConnectedThread(BluetoothSocket socket)
        {
            // The streams stay null if the socket cannot provide them, and write then fails with
            // NullPointerException rather than IOException.
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
            mmSocket = socket;
            try
            {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
                Log.i("WRITE", "SE OBTUBIERON LOS STREAMS");
            }
            catch (IOException e)
            {
                Log.e("WRITE", "NO SE OBTUBIERON LOS STREAMS");
            }
            mmInStream = tmpIn;
            mmOutStream = tmpOut;
        }
        /**
         * Only logs; bytes are sent through write, called from enviaMensaje.
         */
        public void run()
        {
            Log.i("WRITE", "CORRIENDO ConnectedThread");
        }

        public void write(byte[] mbytes)
        {
            Log.i("WRITE", "INGRESANDO AL STREAM ");
            try
            {
                mmOutStream.write(mbytes);
            }
            catch (IOException e)
            {
                Log.e("WRITE", "ERROR EN LA ESCRITURA DEL STREAM,");
                fallo = true;
            }
        }
        public void cancel()
        {
            try
            {
                mmSocket.close();
            }
            catch (IOException e)
            { }
        }
    }

    private class ConnectThread extends Thread
    {
        private BluetoothSocket mmSocket;
        private final BluetoothDevice mmDevice;
        private BluetoothAdapter mBluetoothAdapter;
        private ConexionImpresora ci;
        // Serial Port Profile (SPP) UUID
        private final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
        public ConnectThread(BluetoothDevice device, ConexionImpresora c)
        {
            // If creating the socket fails, mmSocket stays null.
            BluetoothSocket tmp = null;
            mmDevice = device;
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            ci = c;
            try
            {tmp = mmDevice.createRfcommSocketToServiceRecord(MY_UUID);}
            catch (IOException e)
            {
                System.out.print("ConexionImpresora::ConnectedThread::ConectedThread()");
                e.printStackTrace();
            }
            mmSocket = tmp;
        }

        public void run()
        {
            // Discovery is cancelled before connect because an active scan slows down connecting.
            mBluetoothAdapter.cancelDiscovery();
            try {mmSocket.connect();}
            catch(IOException connectException)
            {
                // On failure the socket is closed and mantenerConexion is not reached, so
                // observers are never notified.
                Log.e("HILO", "No se pudo conectar con dispositivo: " + connectException.getMessage() );
                Toast.makeText(contexto, "No se establecio conexión", Toast.LENGTH_SHORT).show();
                try
                { mmSocket.close();}
                catch(IOException closeException)
                { }
                return;
            }
            // Hands the connected socket to the outer object, which builds the ConnectedThread and
            // notifies observers.
            ci.mantenerConexion(mmSocket);
        }
        public void cancel()
        {
            try
            {mmSocket.close();}
            catch(IOException e)
            {}
        }
    }
}
