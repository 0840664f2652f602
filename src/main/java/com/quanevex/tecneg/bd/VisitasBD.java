/*
 * Stores and queries route visits in the TECNEG_VISITAS SQLite table, one row per visit with its
 * client, date, time, coordinates, duration, notes, a one-letter state in EFECTIVA and a reason
 * id. Most methods first call openOpenHelper to put a writable database into the static field
 * shared by every instance, run one statement, then close it. Methods that return a Cursor leave
 * the database open so the caller can read the rows. The queries filter on the state letters 'S',
 * 'N', 'P', 'C' and 'E'; insert and delete go through the helper held by VentasDataSource, not
 * this class's own.
 */
package com.quanevex.tecneg.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.quanevex.tecneg.ventasruta.Visitas.Visita;

public class VisitasBD {
    public static final String VISITAS_TABLE_NAME="TECNEG_VISITAS";
    /**
     * With _id declared as integer primary key, SQLite assigns the row id when an insert leaves it
     * out, as insertDatosVisita does. CLIENTE_ID is the only column declared not null, and the
     * foreign keys point each visit at TECNEG_CLIENTES and its MOTIVO at TECNEG_MOTIVOS.
     */
    public static final String CREATE_VISITAS_SCRIPT="create table "+VISITAS_TABLE_NAME+"("+ColumnVisitas.VISITA_ID+" integer primary key" +
            ","+ColumnVisitas.CLIENTE+" integer not null "+
            ","+ColumnVisitas.FECHA+" TIMESTAMP "+
            ","+ColumnVisitas.HORA+" TIMESTAMP "+
            ","+ColumnVisitas.LATITUD+" real "+
            ","+ColumnVisitas.LONGITUD+" real "+
            ","+ColumnVisitas.DURACION+" real "+
            ","+ColumnVisitas.OBSERVACIONES+" text "+
            ","+ColumnVisitas.EFECTIVA+" text "+
            ","+ColumnVisitas.MOTIVO+" integer "+
            ",FOREIGN KEY("+ColumnVisitas.CLIENTE+") REFERENCES TECNEG_CLIENTES(_id)"+
            ",FOREIGN KEY("+ColumnVisitas.MOTIVO+") REFERENCES TECNEG_MOTIVOS(_id)"+
            ");";
    /**
     * Static, so every VisitasBD shares one helper and one current database handle; constructing
     * another instance replaces the helper for all of them.
     */
    private static ManejadorBD openHelper=null;
    private static SQLiteDatabase database = null;

    public VisitasBD(Context context)
    {
        openHelper = new ManejadorBD(context);

    }

    /**
     * These constants are private, so only code inside VisitasBD can use them to build queries.
     * VISITA_ID reuses the _id name from BaseColumns.
     */
    public static class ColumnVisitas implements BaseColumns
    {
        private static final String VISITA_ID = "_id";
        private static final String CLIENTE="CLIENTE_ID";
        private static final String FECHA="FECHA";
        private static final String HORA="HORA";
        private static final String LATITUD="LATITUD";
        private static final String LONGITUD="LONGITUD";
        private static final String DURACION="DURACION";
        private static final String OBSERVACIONES="OBSERVACIONES";
        private static final String EFECTIVA="EFECTIVA";
        private static final String MOTIVO="MOTIVO";
    }

    /**
     * Inserts every field of the visit except the id, so SQLite assigns one. Returns the new row
     * id, or -1 if SQLiteDatabase.insert fails. The database is opened into a local variable from
     * VentasDataSource's helper, so the shared field is not touched.
     */
    public long insertDatosVisita(Visita v)
    {
        SQLiteDatabase database = VentasDataSource.openHelper.getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put(ColumnVisitas.CLIENTE, v.getCliente());
        values.put(ColumnVisitas.FECHA, v.getFecha());
        values.put(ColumnVisitas.HORA, v.getHora());
        values.put(ColumnVisitas.LATITUD, v.getLatitud());
        values.put(ColumnVisitas.LONGITUD, v.getLongitud());
        values.put(ColumnVisitas.DURACION, v.getDuracion());
        values.put(ColumnVisitas.OBSERVACIONES, v.getObservaciones());
        values.put(ColumnVisitas.EFECTIVA, v.getEfectiva());
        values.put(ColumnVisitas.MOTIVO, v.getMotivo());
        long id = database.insert(VISITAS_TABLE_NAME, null, values);
        database.close();
        return id;
    }

    /**
     * Writes the duration of a single visit, matched by id. A null d is stored as SQL NULL through
     * ContentValues.
     */
    public void setDuracion(Double d,int idVisita)
    {
        openOpenHelper();
        ContentValues values=new ContentValues();
        values.put(ColumnVisitas.DURACION,d);
        database.update(VISITAS_TABLE_NAME, values, ColumnVisitas.VISITA_ID+"="+idVisita, null);
        database.close();
    }

    /**
     * Sets state 'C' on every visit of client idC, not on a single visit. A client with no visits
     * updates no rows.
     */
    public void updateEstadoPedidosVisitaCancelada(int idC)
    {
        openOpenHelper();
        database.execSQL("update "+VISITAS_TABLE_NAME+" set "+ColumnVisitas.EFECTIVA+"='C' where "+ColumnVisitas.CLIENTE+"="+idC);
        closeOpenHelper();
    }

    /**
     * Replaces the notes of one visit and leaves its other columns unchanged.
     */
    public void setObservaciones(String o,int idVisita)
    {
        openOpenHelper();
        ContentValues values=new ContentValues();
        values.put(ColumnVisitas.OBSERVACIONES,o);
        database.update(VISITAS_TABLE_NAME, values, ColumnVisitas.VISITA_ID+"="+idVisita, null);
        database.close();
    }

    /**
     * Stores the reason id for one visit. The value is not checked against TECNEG_MOTIVOS here.
     */
    public void setMotivoInefectiva(int m,int idVisita)
    {
        openOpenHelper();
        ContentValues values=new ContentValues();
        values.put(ColumnVisitas.MOTIVO,m);
        database.update(VISITAS_TABLE_NAME, values, ColumnVisitas.VISITA_ID+"="+idVisita, null);
        database.close();
    }

    /**
     * Writes any string into the state column of one visit. The value is not checked against the
     * letters the queries look for.
     */
    public void setEfectiva(String o,int idVisita)
    {
        openOpenHelper();
        ContentValues values=new ContentValues();
        values.put(ColumnVisitas.EFECTIVA,o);
        database.update(VISITAS_TABLE_NAME, values, ColumnVisitas.VISITA_ID+"="+idVisita, null);
        database.close();
    }

    /**
     * Returns every visit whose state is not 'E'. In SQL a NULL state also fails the != test, so
     * visits with no state are left out too. The database stays open for the cursor.
     */
    public Cursor getVisitas()
    {
        openOpenHelper();
        Cursor cu=  database.rawQuery("select * from "+VISITAS_TABLE_NAME+" where "+VISITAS_TABLE_NAME+"."+ColumnVisitas.EFECTIVA+"!='E'", null);
        return cu;
    }

    /**
     * Applies the same filter as getVisitas but returns at most one row. There is no ORDER BY, so
     * which row comes back is not fixed.
     */
    public Cursor getVisita()
    {
        openOpenHelper();
        Cursor cu=  database.rawQuery("select * from "+VISITAS_TABLE_NAME+" where "+VISITAS_TABLE_NAME+"."+ColumnVisitas.EFECTIVA+"!='E' LIMIT 1", null);
        return cu;
    }

    /**
     * Returns the id, client, date, time and state of the client's visits, with the client id
     * bound as a parameter.
     */
    public Cursor getVisitasPorCliente(int cliente)
    {
        openOpenHelper();
        Cursor cu=  database.rawQuery("select "+ColumnVisitas.VISITA_ID+","+ColumnVisitas.CLIENTE+","+ColumnVisitas.FECHA+","+ColumnVisitas.HORA+","+ColumnVisitas.EFECTIVA+" from "+VISITAS_TABLE_NAME+" where "+ColumnVisitas.CLIENTE+"=?", new String[]{""+cliente});
        return cu;
    }

    /**
     * Both bounds are inclusive and are compared against FECHA exactly as stored, so fi and ff
     * must use the same format as the stored dates.
     */
    public Cursor getVisitasPorFecha(String fi,String ff)
    {
        openOpenHelper();
        Cursor cu=   database.rawQuery("select "+ColumnVisitas.VISITA_ID+","+ColumnVisitas.CLIENTE+","+ColumnVisitas.FECHA+","+ColumnVisitas.HORA+","+ColumnVisitas.EFECTIVA+" from "+VISITAS_TABLE_NAME+" where "+ColumnVisitas.FECHA+" between ? and ?", new String[]{fi,ff});
        return cu;
    }

    /**
     * Returns false only when the state equals "S", ignoring case. For example, 'N', 'P' or a NULL
     * state all give true, and so does an unknown id, because estado then stays "".
     */
    public boolean isNoEfectiva(int vID)
    {
        boolean resultado=false;
        String estado="";
        openOpenHelper();
        Cursor cu=database.rawQuery("select "+ColumnVisitas.EFECTIVA+" from "+VISITAS_TABLE_NAME+
                " where "+ColumnVisitas.VISITA_ID+"=? ", new String[]{""+vID});
        if(cu.moveToNext())
        {
            estado=cu.getString(cu.getColumnIndex(ColumnVisitas.EFECTIVA));
        }
        cu.close();
        closeOpenHelper();
        if(!"S".equalsIgnoreCase(estado))
        {
            resultado=true;
        }
        return resultado;
    }

    /**
     * Has the same effect as setEfectiva, but opens the shared handle directly instead of calling
     * openOpenHelper.
     */
    public void updateEstado(int visita,String efectiva)
    {
        ContentValues values=new ContentValues();
        values.put(ColumnVisitas.EFECTIVA,efectiva);
        database = openHelper.getWritableDatabase();
        database.update(VISITAS_TABLE_NAME,values,ColumnVisitas.VISITA_ID+"="+visita,null);
        database.close();
    }

    /**
     * Counts visits whose state is 'S' or 'N'. For example, three 'S', two 'N' and one 'P' give 5.
     * count() always returns one row, so the result is 0 only when no visit matches.
     */
    public int getNumVisitasEfectivas()
    {
        int numero=0;
        openOpenHelper();
        Cursor cu=database.rawQuery("select count("+ColumnVisitas.VISITA_ID+") as num from "+VISITAS_TABLE_NAME+
                " where "+ColumnVisitas.EFECTIVA+"='S' or "+ColumnVisitas.EFECTIVA+"='N' ",null);
        if(cu.moveToNext())
        {
            numero=cu.getInt(cu.getColumnIndex("num"));
        }
        cu.close();
        closeOpenHelper();
        return numero;
    }

    /**
     * Returns the client id of visit c, or -1 when no visit has that id.
     */
    public int getClienteVisita(int c)
    {
        int cliente=-1;
        openOpenHelper();
        Cursor cu=database.rawQuery("select "+ColumnVisitas.CLIENTE+" as cliente from "+VISITAS_TABLE_NAME+
                " where "+ColumnVisitas.VISITA_ID+"=?", new String[]{""+c});
        if(cu.moveToNext())
        {
            cliente=cu.getInt(cu.getColumnIndex("cliente"));
        }
        cu.close();
        closeOpenHelper();
        return cliente;
    }

    /**
     * Returns the stored date of visit v. The result is null when the id is unknown or the date
     * column is NULL.
     */
    public String getFechaVisita(int v)
    {
        String fecha=null;
        openOpenHelper();
        Cursor cu=database.rawQuery("select "+ColumnVisitas.FECHA+" as fecha from "+VISITAS_TABLE_NAME+
                " where "+ColumnVisitas.VISITA_ID+"=?", new String[]{""+v});
        if(cu.moveToNext())
        {
            fecha=cu.getString(cu.getColumnIndex("fecha"));
        }
        cu.close();
        closeOpenHelper();
        return fecha;
    }

    /**
     * Moves every visit of client oldId to client newId. If no visit has oldId, nothing changes.
     */
    public void updateCliente(int oldId,int newId)
    {
        openOpenHelper();
        ContentValues values = new ContentValues();
        values.put(ColumnVisitas.CLIENTE,newId);
        database.update(VISITAS_TABLE_NAME,values,ColumnVisitas.CLIENTE+"="+oldId,null);
        closeOpenHelper();
    }

    /**
     * Returns at most one visit of the client in state 'P'; an empty cursor means there is none.
     * The database stays open for the cursor.
     */
    public Cursor isPendiente(int idCliente)
    {
        openOpenHelper();
        Cursor cu= database.rawQuery("select * from "+VISITAS_TABLE_NAME+" where "+ColumnVisitas.CLIENTE+"=? and "+ColumnVisitas.EFECTIVA+"='P' LIMIT 1", new String[]{""+idCliente});
        return cu;
    }

    /**
     * Sets a visit to 'P' only when it exists and its state is neither 'S' nor 'N'. A NULL state
     * fails both tests in SQL, so such a visit is not changed. For example, a visit in 'C' becomes
     * 'P', while a visit in 'S' stays as it is.
     */
    public void updateEstadoPend(int visita)
    {
        openOpenHelper();
        Cursor cu=database.rawQuery("select "+ColumnVisitas.VISITA_ID+" from "+
                VISITAS_TABLE_NAME+" where "+ColumnVisitas.VISITA_ID+"=? and "+ColumnVisitas.EFECTIVA+"!='S' and "+ColumnVisitas.EFECTIVA+"!='N'", new String[]{""+visita});
        if(cu.moveToNext())
        {
            cu.close();
            ContentValues values=new ContentValues();
            values.put(ColumnVisitas.EFECTIVA,"P");
            // Reopens the shared handle before writing, then closes it.
            database = openHelper.getWritableDatabase();
            database.update(VISITAS_TABLE_NAME,values,ColumnVisitas.VISITA_ID+"="+visita,null);
            database.close();
        }
        else
        {
            cu.close();
            closeOpenHelper();
        }
    }

    /**
     * Returns the ids of every visit in state 'P'. The database is left open for the cursor.
     */
    public Cursor visitasPendientes()
    {
        openOpenHelper();
        Cursor cu=database.rawQuery("select "+ColumnVisitas.VISITA_ID+" from "+
                VISITAS_TABLE_NAME+" where "+ColumnVisitas.EFECTIVA+"='P'", null);
        return cu;
    }

    /**
     * Deletes the visit with the given id through VentasDataSource's helper. An unknown id deletes
     * nothing.
     */
    public void eliminarVisita(int id_visita)
    {
        SQLiteDatabase database = VentasDataSource.openHelper.getWritableDatabase();
        database.delete(VISITAS_TABLE_NAME,VisitasBD.ColumnVisitas.VISITA_ID+"=?",new String[]{ id_visita+""});
        database.close();
    }

    /**
     * Closes whatever handle the shared field currently holds. It must follow openOpenHelper,
     * because the field starts out null.
     */
    public void closeOpenHelper()
    {
        database.close();
    }

    /**
     * Opens a writable database and stores it in the shared static field that the query methods
     * read.
     */
    public void openOpenHelper()
    {
        database = openHelper.getWritableDatabase();
    }
}
