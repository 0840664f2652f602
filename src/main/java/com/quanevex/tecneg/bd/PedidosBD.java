/*
 * Stores and reads sales orders in an SQLite table, each linked to a visit, and answers queries
 * that join orders with visits, order detail lines, articles and payment amounts. All methods
 * share one static helper and one static database handle. The helper is set only by the
 * constructor, so a PedidosBD must be built before any method runs, including the static ones.
 * Methods that compute a scalar close the handle before returning. Methods that return a Cursor
 * leave it open for the caller to read.
 */
package com.quanevex.tecneg.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * Clase que maneja los registros de los PEDIDOS en la base de datos
 *
 */
public class PedidosBD {

    /**
     * Name of the orders table. Every query here builds its SQL from this constant plus the
     * literal names of the related tables.
     */
    public final static String PEDIDOS_TABLE_NAME = "TECNEG_PEDIDOS";

    /**
     * DDL for the orders table. VISITA is the only NOT NULL column besides the key, and it is
     * declared as a foreign key to the _id of the visits table. FOLIO, TIPO_DOC, ESTADO and
     * DETALLE_ESTADO are text, so comparisons on them are string comparisons.
     */
    public final static String CREATE_PEDIDOS_SCRIPT = "create table " + PEDIDOS_TABLE_NAME +
            "(" +
            PedidosBD.ColumnPedidos.PEDIDO_ID + " integer primary key," +
            ColumnPedidos.VISITA + " integer not null ," +
            ColumnPedidos.FOLIO + " text ," +
            ColumnPedidos.HORA + " TIMESTAMP ," +
            ColumnPedidos.DESCRIPCION + " text ," +
            ColumnPedidos.ESTADO + " text ," +
            ColumnPedidos.TIPO_DOC + " text ," +
            ColumnPedidos.DETALLE_ESTADO + " text ," +
            "FOREIGN KEY(VISITA) REFERENCES TECNEG_VISITAS(_id));";


    /**
     * Static helper shared by every instance and by the static methods. It is null until the first
     * constructor call, so calling openOpenHelper before that throws a NullPointerException.
     */
    private static ManejadorBD openHelper;
    /**
     * This one handle is reassigned by most methods. A method that returns a Cursor leaves it
     * open, because the cursor still reads from it.
     */
    private static SQLiteDatabase database;

    public PedidosBD(Context context) {
        // Replaces the shared static helper on every construction, so all instances use the helper
        // of whichever PedidosBD was created last.
        openHelper = new ManejadorBD(context);
    }

    /**
     * Inserta un nuevo pedido
     *
     * @param visita
     * @param folio
     * @param descripcion
     * @param estado
     * @param hora
     * @return Regresa el Id insertado
     */
    public long insertDatosPedido(int visita, String folio, String descripcion, String estado, String hora) {
        // Takes a writable handle from VentasDataSource's helper rather than from this class's
        // openHelper, and keeps it in a local that shadows the static field. The shared handle is
        // therefore left untouched.
        SQLiteDatabase database = VentasDataSource.openHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ColumnPedidos.VISITA, visita);
        values.put(ColumnPedidos.FOLIO, folio);
        values.put(ColumnPedidos.DESCRIPCION, descripcion);
        values.put(ColumnPedidos.ESTADO, estado);
        values.put(ColumnPedidos.HORA, hora);
        // TIPO_DOC and DETALLE_ESTADO are not set here, so they stay NULL until setTipo or
        // updateDetalleEstado run. insert returns the new row id, or -1 when the insert fails.
        long id = database.insert(PEDIDOS_TABLE_NAME, null, values);
        database.close();
        return id;
    }

    /**
     * Setea el tipo del pedido ;
     *
     * @param tipo_doc  ;
     * @param idPedido ;
     */
    public void setTipo(String tipo_doc, Long idPedido) {
        openOpenHelper();

        ContentValues values = new ContentValues();
        values.put(ColumnPedidos.TIPO_DOC, tipo_doc);

        // The id is concatenated into the WHERE clause. A null Long becomes the text null, and
        // "_id=null" matches no row, so nothing is updated.
        database.update(PEDIDOS_TABLE_NAME, values, PedidosBD.ColumnPedidos.PEDIDO_ID + "=" + idPedido, null);
        database.close();
    }

    /**
     * Obtiene el tipo del pedido
     *
     * @param idPedido ;
     * @return tipo ;
     */
    public String getTipo(Long idPedido) {
        // Stays "" when no order has the given id, so callers cannot tell a missing order from an
        // empty type.
        @SuppressWarnings("UnusedAssignment")
        String tipo = "";

        openOpenHelper();

        // As in setTipo, a null idPedido yields "= null", which matches nothing, and the method
        // returns "".
        String query = "SELECT TIPO_DOC FROM " + PEDIDOS_TABLE_NAME + " where " + PedidosBD.ColumnPedidos.PEDIDO_ID + " = " + idPedido;

        Cursor cu = database.rawQuery(query, null);

        // _id is the primary key, so at most one row comes back and only the first is read.
        if (cu.moveToNext()) {
            int index = cu.getColumnIndexOrThrow(PedidosBD.ColumnPedidos.TIPO_DOC);
            tipo = cu.getString(index);
        }
        cu.close();

        database.close();

        return tipo;
    }

    /**
     * Obtiene todos los Pedidos con estado = A (ACTIVO)
     *
     * @return
     */
    public Cursor getPedidos() {
        openOpenHelper();
        // Inner join with the visits table, so an active order whose VISITA has no matching visit
        // row is left out. The cursor and the shared handle stay open, and the caller must close
        // the cursor.
        Cursor cu = database.rawQuery("select " +
                PEDIDOS_TABLE_NAME + "." + PedidosBD.ColumnPedidos.PEDIDO_ID + "," +
                PEDIDOS_TABLE_NAME + "." + PedidosBD.ColumnPedidos.FOLIO + "," +
                PEDIDOS_TABLE_NAME + "." + PedidosBD.ColumnPedidos.DESCRIPCION + "," +
                "TECNEG_VISITAS.FECHA," +
                "TECNEG_VISITAS.CLIENTE_ID" +
                " from " + PedidosBD.PEDIDOS_TABLE_NAME +
                " inner join TECNEG_VISITAS" +
                " on TECNEG_VISITAS._id" +
                "= " + PedidosBD.PEDIDOS_TABLE_NAME + "." + PedidosBD.ColumnPedidos.VISITA +
                " where " + PEDIDOS_TABLE_NAME + "." + ColumnPedidos.ESTADO + "='A'", null);

        return cu;
    }

    /**
     * Obtiene el primer pedido con estado = A (ACTIVO)
     *
     * @return
     */
    public Cursor getPedido() {
        openOpenHelper();
        // Same join and filter as getPedidos, plus HORA and TIPO_DOC. There is no ORDER BY, so
        // LIMIT 1 returns whichever active order SQLite produces first.
        Cursor cu = database.rawQuery("select " +
                PEDIDOS_TABLE_NAME + "." + PedidosBD.ColumnPedidos.PEDIDO_ID + "," +
                PEDIDOS_TABLE_NAME + "." + PedidosBD.ColumnPedidos.FOLIO + "," +
                PEDIDOS_TABLE_NAME + "." + PedidosBD.ColumnPedidos.DESCRIPCION + "," +
                "TECNEG_VISITAS.FECHA," +
                PEDIDOS_TABLE_NAME + "." + PedidosBD.ColumnPedidos.HORA + "," +
                PEDIDOS_TABLE_NAME + "." + PedidosBD.ColumnPedidos.TIPO_DOC + "," +
                "TECNEG_VISITAS.CLIENTE_ID" +
                " from " + PedidosBD.PEDIDOS_TABLE_NAME +
                " inner join TECNEG_VISITAS" +
                " on TECNEG_VISITAS._id" +
                "= " + PedidosBD.PEDIDOS_TABLE_NAME + "." + PedidosBD.ColumnPedidos.VISITA +
                " where " + PEDIDOS_TABLE_NAME + "." + PedidosBD.ColumnPedidos.ESTADO + "='A'" +
                " LIMIT 1"
                , null);
        return cu;
    }

    /**
     * Obtiene un pedido con id == idP
     *
     * @param idP
     * @return pedido
     */
    public Cursor getPedidoUnico(int idP) {
        openOpenHelper();
        // Looks up one order by id with no state filter, joined to its visit for FECHA and
        // CLIENTE_ID. An order whose visit row is missing yields an empty cursor.
        Cursor cu = database.rawQuery("SELECT " +
                PEDIDOS_TABLE_NAME + "." + PedidosBD.ColumnPedidos.PEDIDO_ID + "," +
                PEDIDOS_TABLE_NAME + "." + PedidosBD.ColumnPedidos.FOLIO + "," +
                PEDIDOS_TABLE_NAME + "." + PedidosBD.ColumnPedidos.DESCRIPCION + "," +
                "TECNEG_VISITAS.FECHA," +
                PEDIDOS_TABLE_NAME + "." + PedidosBD.ColumnPedidos.HORA + "," +
                PEDIDOS_TABLE_NAME + "." + PedidosBD.ColumnPedidos.TIPO_DOC + "," +
                "TECNEG_VISITAS.CLIENTE_ID" +
                " FROM " + PedidosBD.PEDIDOS_TABLE_NAME +
                " INNER JOIN TECNEG_VISITAS" +
                " ON TECNEG_VISITAS._id" +
                "= " + PedidosBD.PEDIDOS_TABLE_NAME + "." + PedidosBD.ColumnPedidos.VISITA +
                " WHERE " + PEDIDOS_TABLE_NAME + "." + PedidosBD.ColumnPedidos.PEDIDO_ID + " =" + idP
                , null);
        return cu;
    }

    /**
     * Obtiene la fecha de la visita del pedido
     *
     * @param idP id pedido
     * @return fecha
     */
    public String getFechaPedido(int idP) {
        openOpenHelper();
        // The join starts from the visits side but is an inner join, so the result is the same as
        // starting from the orders side. No row means FECHA stays null in the caller's result.
        String query = "SELECT TECNEG_VISITAS.FECHA" +
                " FROM TECNEG_VISITAS" +
                " INNER JOIN " + PEDIDOS_TABLE_NAME +
                " on " + PEDIDOS_TABLE_NAME + "." + PedidosBD.ColumnPedidos.VISITA + " = TECNEG_VISITAS._id " +
                " WHERE " + PEDIDOS_TABLE_NAME + "." + PedidosBD.ColumnPedidos.PEDIDO_ID + " = ?";
        // Bound as text. SQLite's integer affinity on _id converts the argument back to a number
        // for the comparison.
        Cursor cu = database.rawQuery(query, new String[]{"" + idP});

        String fecha = null;
        if (cu.moveToNext()) {
            fecha = cu.getString(cu.getColumnIndexOrThrow("FECHA"));
        }
        cu.close();
        closeOpenHelper();

        return fecha;
    }

    /**
     * Valida que ningún folio se repita en la base de datos
     *
     * @param folio
     * @return
     */
    public static boolean validaFolio(String folio) {
        // Set to true as soon as any order row carries the same FOLIO text, whatever its state or
        // document type.
        boolean isset = false;

        openOpenHelper();

        // Static because it works only through the static handle. It still needs a prior
        // constructor call so that openHelper exists.
        String query = "SELECT " + PedidosBD.ColumnPedidos.FOLIO + " from " + PedidosBD.PEDIDOS_TABLE_NAME + " WHERE " + PedidosBD.ColumnPedidos.FOLIO + "=?";

        Cursor cu = database.rawQuery(query, new String[]{"" + folio});

        if (cu.moveToNext()) {
            isset = true;
        }
        cu.close();


        database.close();

        return isset;
    }

    /**
     * Actualiza el estado y la descripción de un pedido.
     *
     * @param pedido      (pedido_id)
     * @param estado      (Estado)
     * @param descripcion (comentario)
     */
    public void updateEstado(int pedido, String estado, String descripcion) {

        ContentValues values = new ContentValues();

        values.put(ColumnPedidos.ESTADO, estado);
        values.put(ColumnPedidos.DESCRIPCION, descripcion);
        // Opens the shared handle directly instead of through openOpenHelper. The effect is the
        // same: the static field is reassigned.
        database = openHelper.getWritableDatabase();
        database.update(PEDIDOS_TABLE_NAME, values, PEDIDOS_TABLE_NAME + "." + ColumnPedidos.PEDIDO_ID + "=" + pedido, null);
        database.close();
    }

    /**
     * Activa los pedidos con estado = D (DAÑADOS)
     */
    public void updateDaniadosActivos() {
        openOpenHelper();

        // Applies to the whole table, with no visit or order filter. Every row in state D becomes
        // A in one statement.
        database.execSQL("UPDATE " + PEDIDOS_TABLE_NAME + " SET estado = 'A' WHERE estado ='D'");

        closeOpenHelper();
    }

    /**
     * Actualiza el estado de un pedido.
     *
     * @param pedido (pedido_id)
     * @param estado (Estado)
     */
    public void updateEstado(int pedido, String estado) {

        ContentValues values = new ContentValues();

        values.put(ColumnPedidos.ESTADO, estado);
        database = openHelper.getWritableDatabase();
        database.update(PEDIDOS_TABLE_NAME, values, PEDIDOS_TABLE_NAME + "." + ColumnPedidos.PEDIDO_ID + "=" + pedido, null);
        database.close();
    }

    /**
     * Pone todos los pedidos de una visita con estado = C
     *
     * @param idV
     */
    public void updateEstadoPedidosVisitaCancelada(int idV) {
        openOpenHelper();
        // Overwrites the state of every order of the visit, whatever its current value, including
        // orders already in E or ERR.
        database.execSQL("update " + PEDIDOS_TABLE_NAME + " set " + ColumnPedidos.ESTADO + "='C' where " + ColumnPedidos.VISITA + "=" + idV);
        closeOpenHelper();

    }

    /**
     * Pone con estado = ERR los pedidos de una visita con cliente erroneo
     *
     * @param idC
     */
    public void updateEstadoVisitaClienteErroneo(int idC) {

        openOpenHelper();
        // The argument is compared with the VISITA column, so only orders whose VISITA equals it
        // get state ERR.
        database.execSQL("update " + PEDIDOS_TABLE_NAME + " set " + ColumnPedidos.ESTADO + "='ERR'" + " where " + ColumnPedidos.VISITA + "=" + idC);
        closeOpenHelper();
    }

    /**
     * Obtiene todos los pedidos de una visita (ESTADO = A, E o D)
     *
     * @param visita
     * @return
     */
    public Cursor getPedidosPorVisita(int visita) {
        openOpenHelper();
        // MONTO sums each detail line as units times price minus the same product times the
        // discount percentage over 100. Example: 3 units at 10.0 with 20 discount give 30 -
        // 30*20/100 = 24. The inner join drops orders with no detail lines. GROUP BY gives one row
        // per order in states A, E or D.
        Cursor cu = database.rawQuery("select " + PedidosBD.PEDIDOS_TABLE_NAME + "." + PedidosBD.ColumnPedidos.PEDIDO_ID + "," + PedidosBD.PEDIDOS_TABLE_NAME + "." + PedidosBD.ColumnPedidos.FOLIO + "," +
                "sum(TECNEG_PEDIDOS_DETALLE.UNIDADES*TECNEG_PEDIDOS_DETALLE.PRECIO_UNITARIO" +
                "-((TECNEG_PEDIDOS_DETALLE.UNIDADES*TECNEG_PEDIDOS_DETALLE.PRECIO_UNITARIO)*TECNEG_PEDIDOS_DETALLE.PORCENTAJE_DESCUENTO/100)" +
                ")as MONTO," + PedidosBD.PEDIDOS_TABLE_NAME + "." + PedidosBD.ColumnPedidos.ESTADO + " from " + PedidosBD.PEDIDOS_TABLE_NAME +
                " inner join TECNEG_PEDIDOS_DETALLE on TECNEG_PEDIDOS_DETALLE.PEDIDO" +
                "=" + PedidosBD.PEDIDOS_TABLE_NAME + "." + PedidosBD.ColumnPedidos.PEDIDO_ID +
                " where (" + PedidosBD.PEDIDOS_TABLE_NAME + "." + PedidosBD.ColumnPedidos.ESTADO + "='A' or " +
                PedidosBD.PEDIDOS_TABLE_NAME + "." + PedidosBD.ColumnPedidos.ESTADO + "='E' or " + PedidosBD.PEDIDOS_TABLE_NAME + "." + PedidosBD.ColumnPedidos.ESTADO + "='D') " +
                "and " + PedidosBD.PEDIDOS_TABLE_NAME + "." + PedidosBD.ColumnPedidos.VISITA + "=? " +
                "group by " + PedidosBD.PEDIDOS_TABLE_NAME + "." + PedidosBD.ColumnPedidos.PEDIDO_ID, new String[]{"" + visita});

        return cu;
    }

    /**
     * Obtiene todos los pedidos de una visita
     *
     * @param visita
     * @param idPedido id del pedido que se esta sincronizando (se devuelve con estado = E)
     * @return
     */
    public Cursor getPedidosPorVisitaPedidoSincronizado(int visita, int idPedido) {
        openOpenHelper();

        // Same rows and MONTO as getPedidosPorVisita, but the ESTADO column is rewritten by a
        // CASE. The row whose _id equals idPedido reports E, and every other row reports its
        // stored state. Only the result changes; the table is not updated. idPedido is
        // concatenated, while visita is bound.
        Cursor cu = database.rawQuery("SELECT " + PedidosBD.PEDIDOS_TABLE_NAME + "." + PedidosBD.ColumnPedidos.PEDIDO_ID + "," + PedidosBD.PEDIDOS_TABLE_NAME + "." + PedidosBD.ColumnPedidos.FOLIO + "," +
                "sum(TECNEG_PEDIDOS_DETALLE.UNIDADES*TECNEG_PEDIDOS_DETALLE.PRECIO_UNITARIO" +
                "-((TECNEG_PEDIDOS_DETALLE.UNIDADES*TECNEG_PEDIDOS_DETALLE.PRECIO_UNITARIO)*TECNEG_PEDIDOS_DETALLE.PORCENTAJE_DESCUENTO/100)" +
                ") AS MONTO, CASE " + PedidosBD.PEDIDOS_TABLE_NAME + "." + PedidosBD.ColumnPedidos.PEDIDO_ID + " WHEN " + idPedido + " THEN  'E' ELSE  " + PedidosBD.PEDIDOS_TABLE_NAME + "." + PedidosBD.ColumnPedidos.ESTADO + " END AS ESTADO" + " FROM " + PedidosBD.PEDIDOS_TABLE_NAME +
                " INNER JOIN TECNEG_PEDIDOS_DETALLE ON TECNEG_PEDIDOS_DETALLE.PEDIDO" +
                "=" + PedidosBD.PEDIDOS_TABLE_NAME + "." + PedidosBD.ColumnPedidos.PEDIDO_ID +
                " WHERE (" + PedidosBD.PEDIDOS_TABLE_NAME + "." + PedidosBD.ColumnPedidos.ESTADO + "='A' OR " +
                PedidosBD.PEDIDOS_TABLE_NAME + "." + PedidosBD.ColumnPedidos.ESTADO + "='E' OR " + PedidosBD.PEDIDOS_TABLE_NAME + "." + PedidosBD.ColumnPedidos.ESTADO + "='D')AND " + PedidosBD.PEDIDOS_TABLE_NAME + "." + PedidosBD.ColumnPedidos.VISITA + "=? " +
                "GROUP BY " + PedidosBD.PEDIDOS_TABLE_NAME + "." + PedidosBD.ColumnPedidos.PEDIDO_ID, new String[]{"" + visita});
        return cu;
    }

    /**
     * Obtiene los articulos CON IMPUESTOS de un pedido
     *
     * @param pedido
     * @return
     */
    public static Cursor getArticulosPedido(int pedido) {
        openOpenHelper();
        // MONTO is computed per line as UNIDADES*(PRECIO_UNITARIO -
        // PORCENTAJE_DESCUENTO*PRECIO_UNITARIO/100). Example: 2 units at 50.0 with 10 discount
        // give 2*(50-5) = 90. Grouping by the detail _id keeps one row per line. The inner join
        // drops lines whose article is missing.
        Cursor cu = database.rawQuery("select TECNEG_PEDIDOS_DETALLE._id,NOMBRE," +
                "CLAVE_PRINCIPAL,CLAVE_ALTERNA,UNIDADES" +
                ",PRECIO_UNITARIO,PORCENTAJE_DESCUENTO" +
                ",(UNIDADES*" +
                "(PRECIO_UNITARIO-" +
                "(PORCENTAJE_DESCUENTO*" +
                "(PRECIO_UNITARIO/100))))as MONTO " +

                "from TECNEG_PEDIDOS_DETALLE inner join TECNEG_ARTICULOS on TECNEG_ARTICULOS._id=TECNEG_PEDIDOS_DETALLE.ARTICULO   where " +
                "TECNEG_PEDIDOS_DETALLE.PEDIDO=? group by TECNEG_PEDIDOS_DETALLE._id", new String[]{"" + pedido});
        return cu;
    }


    /**
     * Obtiene los articulos SIN IMPUESTOS de un pedido
     *
     * @param pedido
     * @return
     */
    public static Cursor getArticulosPedidoSinImpuestos(int pedido) {
        openOpenHelper();
        // PRECIO_UNITARIO_S is aliased as PRECIO_UNITARIO, so callers read the same column name as
        // from getArticulosPedido. MONTO uses that same formula on the _S price.
        Cursor cu = database.rawQuery("select TECNEG_PEDIDOS_DETALLE._id,NOMBRE," +
                "CLAVE_PRINCIPAL,CLAVE_ALTERNA,UNIDADES" +
                ",PRECIO_UNITARIO_S as PRECIO_UNITARIO,PORCENTAJE_DESCUENTO" +
                ",(UNIDADES*" +
                "(PRECIO_UNITARIO_S-" +
                "(PORCENTAJE_DESCUENTO*" +
                "(PRECIO_UNITARIO_S/100))))as MONTO " +

                "from TECNEG_PEDIDOS_DETALLE inner join TECNEG_ARTICULOS on TECNEG_ARTICULOS._id=TECNEG_PEDIDOS_DETALLE.ARTICULO   where " +
                "TECNEG_PEDIDOS_DETALLE.PEDIDO=? group by TECNEG_PEDIDOS_DETALLE._id", new String[]{"" + pedido});

        return cu;
    }

    /**
     * Obtiene los pedidos de un periodo de tiempo
     *
     * @param fi
     * @param ff
     * @return
     */
    public Cursor getReportePedidos(String fi, String ff) {
        openOpenHelper();
        // BETWEEN includes both bounds, and they are compared with the stored FECHA values. fi and
        // ff therefore have to use FECHA's format for the range to select correctly. One row comes
        // back per order in states A, E or D that has at least one detail line.
        Cursor cu = database.rawQuery("select " + PedidosBD.PEDIDOS_TABLE_NAME + "." + PedidosBD.ColumnPedidos.PEDIDO_ID + "," + PedidosBD.PEDIDOS_TABLE_NAME + "." + PedidosBD.ColumnPedidos.FOLIO + "," +
                "TECNEG_VISITAS.FECHA,TECNEG_VISITAS.CLIENTE_ID" +
                ",sum(TECNEG_PEDIDOS_DETALLE.UNIDADES*TECNEG_PEDIDOS_DETALLE.PRECIO_UNITARIO" +
                "-((TECNEG_PEDIDOS_DETALLE.UNIDADES*TECNEG_PEDIDOS_DETALLE.PRECIO_UNITARIO)*" +
                "TECNEG_PEDIDOS_DETALLE.PORCENTAJE_DESCUENTO/100)" +
                ") as MONTO,"
                + PedidosBD.PEDIDOS_TABLE_NAME + "." + PedidosBD.ColumnPedidos.ESTADO + " from " + PedidosBD.PEDIDOS_TABLE_NAME +
                " inner join TECNEG_PEDIDOS_DETALLE on TECNEG_PEDIDOS_DETALLE.PEDIDO=" +
                PedidosBD.PEDIDOS_TABLE_NAME + "." + PedidosBD.ColumnPedidos.PEDIDO_ID + " inner join TECNEG_VISITAS ON TECNEG_VISITAS." +
                "_id=" + PedidosBD.PEDIDOS_TABLE_NAME + ".VISITA where TECNEG_VISITAS." +
                "FECHA between " + "? " + " and " + "? " + "and " +
                "(" + PedidosBD.PEDIDOS_TABLE_NAME + "." + PedidosBD.ColumnPedidos.ESTADO + "='A' or " + PedidosBD.PEDIDOS_TABLE_NAME
                + "." + PedidosBD.ColumnPedidos.ESTADO + "='E' or " + PedidosBD.PEDIDOS_TABLE_NAME + "." + PedidosBD.ColumnPedidos.ESTADO + "='D')" + " group by " +
                PedidosBD.PEDIDOS_TABLE_NAME + "." + PedidosBD.ColumnPedidos.PEDIDO_ID, new String[]{fi, ff});
        return cu;
    }

    /**
     * Obtiene la suma de todos los pedidos de una fecha inicial a una fecha final
     *
     * @param fi
     * @param ff
     * @return
     */
    public double getReportePedidosTotal(String fi, String ff) {
        double monto_total = 0;
        openOpenHelper();
        // Same joins and filters as getReportePedidos without GROUP BY. The aggregate therefore
        // produces a single row holding the sum over every matching detail line.
        final Cursor cu = database.rawQuery("select " +
                "sum(TECNEG_PEDIDOS_DETALLE.UNIDADES*TECNEG_PEDIDOS_DETALLE.PRECIO_UNITARIO" +
                "-((TECNEG_PEDIDOS_DETALLE.UNIDADES*TECNEG_PEDIDOS_DETALLE.PRECIO_UNITARIO)*" +
                "TECNEG_PEDIDOS_DETALLE.PORCENTAJE_DESCUENTO/100)" +
                ") as MONTO_TOTAL"
                + " from " + PedidosBD.PEDIDOS_TABLE_NAME +
                " inner join TECNEG_PEDIDOS_DETALLE on TECNEG_PEDIDOS_DETALLE.PEDIDO=" +
                PedidosBD.PEDIDOS_TABLE_NAME + "." + PedidosBD.ColumnPedidos.PEDIDO_ID + " inner join TECNEG_VISITAS ON TECNEG_VISITAS." +
                "_id=" + PedidosBD.PEDIDOS_TABLE_NAME + ".VISITA where TECNEG_VISITAS." +
                "FECHA between " + "? " + " and " + "? " + "and " +
                "(" + PedidosBD.PEDIDOS_TABLE_NAME + "." + PedidosBD.ColumnPedidos.ESTADO + "='A' or " + PedidosBD.PEDIDOS_TABLE_NAME
                + "." + PedidosBD.ColumnPedidos.ESTADO + "='E' or " + PedidosBD.PEDIDOS_TABLE_NAME + "." + PedidosBD.ColumnPedidos.ESTADO + "='D') ", new String[]{fi, ff});
        // An aggregate with no GROUP BY always returns one row, so this branch runs even when
        // nothing matched and the sum itself is NULL.
        if (cu.moveToNext()) {
            monto_total = cu.getDouble(cu.getColumnIndex("MONTO_TOTAL"));
        }
        cu.close();
        return monto_total;
    }

    /**
     * Obtiene los folios y tipos de los pedidos con estado = A (ACTIVO) de una visita
     *
     * @param idv
     * @return
     */
    public Cursor getFoliosxVisita(int idv) {
        openOpenHelper();
        // ESTADO and FOLIO are unqualified here. This is unambiguous only because the query reads
        // the orders table alone.
        Cursor cu = database.rawQuery("select " + PedidosBD.ColumnPedidos.FOLIO + "," + PedidosBD.ColumnPedidos.TIPO_DOC + " from " + PedidosBD.PEDIDOS_TABLE_NAME
                + " where " + PedidosBD.PEDIDOS_TABLE_NAME + "." + PedidosBD.ColumnPedidos.VISITA + "=?" + " and "
                + PedidosBD.ColumnPedidos.ESTADO + "='A'", new String[]{"" + idv});
        return cu;
    }

    /**
     * Obtiene la hora del pedido
     *
     * @param p
     * @return
     */
    public String getHoraPedido(int p) {
        openOpenHelper();
        String hora = null;
        // Aliased to lowercase hora so that getColumnIndex finds the column by that exact name.
        Cursor cu = database.rawQuery("select " + PedidosBD.ColumnPedidos.HORA + " as hora" + " from " + PEDIDOS_TABLE_NAME + " where " + PedidosBD.ColumnPedidos.PEDIDO_ID + "=?", new String[]{"" + p});
        if (cu.moveToNext()) {
            hora = cu.getString(cu.getColumnIndex("hora"));
        }
        cu.close();
        closeOpenHelper();
        return hora;
    }

    /**
     * Obtiene el folio del pedido
     *
     * @param p
     * @return
     */
    public String getFolioPedido(int p) {
        openOpenHelper();
        String folio = null;
        Cursor cu = database.rawQuery("select " + PedidosBD.ColumnPedidos.FOLIO + " as folio" + " from " + PEDIDOS_TABLE_NAME + " where " + PedidosBD.ColumnPedidos.PEDIDO_ID + "=?", new String[]{"" + p});
        if (cu.moveToNext()) {
            folio = cu.getString(cu.getColumnIndex("folio"));
        }
        cu.close();
        closeOpenHelper();
        return folio;
    }

    /**
     * Obtiene la observación del pedido
     *
     * @param p
     * @return
     */
    public String getObservacionesPedido(int p) {
        openOpenHelper();
        String observaciones = null;
        Cursor cu = database.rawQuery("select " + PedidosBD.ColumnPedidos.DESCRIPCION + " as descripcion" + " from " + PEDIDOS_TABLE_NAME + " where " + PedidosBD.ColumnPedidos.PEDIDO_ID + "=?", new String[]{"" + p});
        if (cu.moveToNext()) {
            observaciones = cu.getString(cu.getColumnIndex("descripcion"));
        }
        cu.close();
        closeOpenHelper();
        return observaciones;
    }


    /**
     * Obtiene el numero de pedidos con estado = A (ACTIVO) de una visita
     *
     * @param vi
     * @return
     */
    public int getNumPedidosEfectivosPorVisita(int vi) {
        openOpenHelper();
        int num = 0;
        // The state is bound as a second parameter, "A". COUNT always yields one row, so num is 0
        // when the visit has no active orders.
        Cursor cu = database.rawQuery("select count(" + PedidosBD.ColumnPedidos.PEDIDO_ID + ")as num from " + PedidosBD.PEDIDOS_TABLE_NAME +
                " where " + PedidosBD.ColumnPedidos.VISITA + "=? and " + PedidosBD.ColumnPedidos.ESTADO + "=?", new String[]{"" + vi, "A"});
        if (cu.moveToNext()) {
            num = cu.getInt(cu.getColumnIndex("num"));
        }
        cu.close();
        closeOpenHelper();
        return num;
    }

    /**
     * Obtiene el numero de pedidos de una visita, sin contar los de estado N o C
     *
     * @param vi
     * @return
     */
    public int getNumPedidosPorVisita(int vi) {
        openOpenHelper();
        int num = 0;
        // In SQL, NULL != 'N' is not true, so orders with a NULL ESTADO are not counted here, just
        // like those in N or C.
        Cursor cu = database.rawQuery("select count(" + PedidosBD.ColumnPedidos.PEDIDO_ID + ")as num from " + PedidosBD.PEDIDOS_TABLE_NAME +
                " where " + PedidosBD.ColumnPedidos.VISITA + "=? and (" + PedidosBD.ColumnPedidos.ESTADO + "!='N' and "
                + PedidosBD.ColumnPedidos.ESTADO + "!='C')", new String[]{"" + vi});
        if (cu.moveToNext()) {
            num = cu.getInt(cu.getColumnIndex("num"));
        }
        cu.close();
        closeOpenHelper();
        return num;
    }


    /**
     * Obtiene el número de pedidos con estado = A (ACTIVO)
     *
     * @return
     */
    public int getNumPedidosEfectivos() {
        openOpenHelper();
        int num = 0;
        Cursor cu = database.rawQuery("select count(" + PedidosBD.ColumnPedidos.PEDIDO_ID + ")as num from " + PedidosBD.PEDIDOS_TABLE_NAME +
                " where " + PedidosBD.ColumnPedidos.ESTADO + "=?", new String[]{"A"});
        // moveToFirst on a fresh cursor lands on the same row as moveToNext, and COUNT always
        // returns exactly one row.
        if (cu.moveToFirst()) {
            num = cu.getInt(cu.getColumnIndex("num"));
        }
        cu.close();
        closeOpenHelper();
        return num;
    }

    /**
     * Obtiene los Id's de los pedidos de una visita, sin contar los de estado C o N
     *
     * @param idV
     * @return
     */
    public Cursor getPedidosVisita(int idV) {
        openOpenHelper();
        // Returns only the _id column for the visit's orders, leaving out states C and N. As with
        // the counting query, NULL states drop out too.
        Cursor cu = database.rawQuery("select " + PedidosBD.ColumnPedidos.PEDIDO_ID + " from " + PEDIDOS_TABLE_NAME + " where " + PedidosBD.ColumnPedidos.VISITA +
                "=? and " + PedidosBD.ColumnPedidos.ESTADO + "!='C' and " + PedidosBD.ColumnPedidos.ESTADO + "!='N'", new String[]{"" + idV});
        return cu;
    }

    /**
     * Devuelve el total de los pedidos con estado = A (ACTIVO) de un cliente
     *
     * @param idC
     * @return
     */
    public double getTotalPedidosActivos(int idC) {
        double total = 0;
        openOpenHelper();
        // The discount here is computed as ((UNIDADES*PRECIO_UNITARIO)/100)*PORCENTAJE_DESCUENTO.
        // With real prices this equals the other queries' formula: 30/100*20 = 6. It is summed
        // over the active orders of every visit of the given client.
        Cursor cu = database.rawQuery("select sum((UNIDADES*PRECIO_UNITARIO)" +
                "-(((UNIDADES*PRECIO_UNITARIO)/100)*PORCENTAJE_DESCUENTO)) as total  \n" +
                "from " + PedidosBD.PEDIDOS_TABLE_NAME + " inner join TECNEG_PEDIDOS_DETALLE on "
                + PEDIDOS_TABLE_NAME + "." + PedidosBD.ColumnPedidos.PEDIDO_ID + "=TECNEG_PEDIDOS_DETALLE.PEDIDO\n" +
                "where " + PedidosBD.PEDIDOS_TABLE_NAME + "." + PedidosBD.ColumnPedidos.ESTADO + "='A' and "
                + PedidosBD.PEDIDOS_TABLE_NAME + "." + ColumnPedidos.VISITA + " in (select TECNEG_VISITAS._id" +
                " from TECNEG_VISITAS where TECNEG_VISITAS.CLIENTE_ID=?)", new String[]{"" + idC});
        if (cu.moveToNext()) {
            total = cu.getDouble(cu.getColumnIndex("total"));
        }
        cu.close();
        closeOpenHelper();
        return total;
    }

    /**
     * Devuelve el total de un pedido
     *
     * @param idP
     * @return
     */
    public double getTotalPedido(int idP) {
        double total = 0;
        openOpenHelper();
        // Sums the detail lines of one order with no state filter. Like every aggregate without
        // GROUP BY, it returns one row even for an unknown id.
        Cursor cu = database.rawQuery("select sum((UNIDADES*PRECIO_UNITARIO)" +
                "-(((UNIDADES*PRECIO_UNITARIO)/100)*PORCENTAJE_DESCUENTO)) as total  \n" +
                "from " + PedidosBD.PEDIDOS_TABLE_NAME + " inner join TECNEG_PEDIDOS_DETALLE on "
                + PEDIDOS_TABLE_NAME + "." + PedidosBD.ColumnPedidos.PEDIDO_ID + "=TECNEG_PEDIDOS_DETALLE.PEDIDO" +
                " where " + PedidosBD.PEDIDOS_TABLE_NAME + "." + ColumnPedidos.PEDIDO_ID + "=?", new String[]{"" + idP});
        if (cu.moveToNext()) {
            total = cu.getDouble(cu.getColumnIndex("total"));
        }
        cu.close();
        closeOpenHelper();
        return total;
    }

    /**
     * Obtiene el Folio de un pedido
     *
     * @param idp
     * @return
     */
    public String getFolio(int idp) {
        String folio = "";
        openOpenHelper();
        Cursor cu = database.rawQuery("select " + ColumnPedidos.FOLIO + " from " + PEDIDOS_TABLE_NAME + " where " + PedidosBD.PEDIDOS_TABLE_NAME + "." + ColumnPedidos.PEDIDO_ID + "=?", new String[]{"" + idp});
        if (cu.moveToNext()) {
            folio = cu.getString(cu.getColumnIndex(ColumnPedidos.FOLIO));
        }
        cu.close();
        closeOpenHelper();
        return folio;
    }

    /**
     * Obtiene los pedidos de una visita (_id y DESCRIPCION) con estado = P (PENDIENTE)
     *
     * @param idV
     * @return
     */
    public Cursor isPendiente(int idV) {
        openOpenHelper();
        // Returns _id and DESCRIPCION for the visit's orders in state P. The caller owns the
        // cursor and must close it.
        Cursor cu = database.rawQuery("select " + PedidosBD.ColumnPedidos.PEDIDO_ID + "," + PedidosBD.ColumnPedidos.DESCRIPCION + " from " + PEDIDOS_TABLE_NAME + " where "
                + PedidosBD.ColumnPedidos.VISITA + "=? and " + PedidosBD.ColumnPedidos.ESTADO + "='P'", new String[]{"" + idV});
        return cu;
    }

    /**
     * Actualiza el estado de un pedido a PENDIENTE (siempre y cuando su estado no sea A, C ni N)
     *
     * @param pedido      (pedido_id)
     * @param descripcion (comentario)
     */
    public void updateEstadoPend(int pedido, String descripcion) {
        openOpenHelper();
        // Guard query. It finds the order only when its state is none of A, C or N. A NULL state
        // also fails the != tests, so such an order is not moved to P.
        Cursor cu = database.rawQuery("select " + PedidosBD.ColumnPedidos.PEDIDO_ID + " from " + PEDIDOS_TABLE_NAME + " where " +
                PedidosBD.ColumnPedidos.PEDIDO_ID + "=? and " + PedidosBD.ColumnPedidos.ESTADO + "!='A' and " + PedidosBD.ColumnPedidos.ESTADO + "!='C'"
                + " and " + PedidosBD.ColumnPedidos.ESTADO + "!='N' ", new String[]{"" + pedido});
        // The guard cursor is closed in both branches before the handle is reused or closed.
        if (cu.moveToNext()) {
            cu.close();
            ContentValues values = new ContentValues();

            values.put(PedidosBD.ColumnPedidos.ESTADO, "P");
            values.put(PedidosBD.ColumnPedidos.DESCRIPCION, descripcion);
            // A second writable handle is taken for the update. When the guard finds no row, the
            // database is closed in the else branch.
            database = openHelper.getWritableDatabase();
            database.update(PEDIDOS_TABLE_NAME, values, PedidosBD.PEDIDOS_TABLE_NAME + "." + ColumnPedidos.PEDIDO_ID + "=" + pedido, null);
            database.close();
        } else {
            cu.close();
            database.close();
        }
    }

    /**
     * Obtiene todos los pedidos de una VISITA con estado = P (PENDIENTE)
     *
     * @param id_visita
     * @return
     */
    public Cursor pedidosPendientes(int id_visita) {
        openOpenHelper();
        // Bound as id_visita + "", the string form of the int.
        Cursor cu = database.rawQuery("select " + PedidosBD.ColumnPedidos.PEDIDO_ID + " from " + PedidosBD.PEDIDOS_TABLE_NAME + " where " + PedidosBD.ColumnPedidos.ESTADO
                + "='P' and " + PedidosBD.ColumnPedidos.VISITA + "=?", new String[]{id_visita + ""});
        return cu;
    }

    /**
     * Devuelve el número de pedidos PENDIENTES (ESTADO = P) de una VISITA
     *
     * @param id_visita
     * @return
     */
    public int getNumPedidosPendientes(int id_visita) {
        openOpenHelper();
        int num = 0;
        // Counts with the same filter as pedidosPendientes, so it matches the number of rows that
        // cursor returns.
        Cursor cu = database.rawQuery("select count(" + PedidosBD.ColumnPedidos.PEDIDO_ID + ")as NUM from " + PEDIDOS_TABLE_NAME
                + " where " + PedidosBD.ColumnPedidos.ESTADO + "='P' and " + PedidosBD.ColumnPedidos.VISITA + "=?", new String[]{id_visita + ""});
        if (cu.moveToNext()) {
            num = cu.getInt(cu.getColumnIndex("NUM"));
        }
        cu.close();
        closeOpenHelper();
        return num;
    }

    /**
     * Obtiene el MAX folio de la base de datos
     *
     * @param tipoDoc tipo de documento del pedido
     * @return ultimo folio
     */
    public String getMaxFolio(String tipoDoc) {
        openOpenHelper();
        String max_folio = "";

        // FOLIO is text, so MAX compares strings: with 9 and 10 stored, 9 is returned. Only orders
        // whose TIPO_DOC equals tipoDoc take part, and those with NULL TIPO_DOC are never
        // included.
        Cursor cu = database.rawQuery("select max(" + ColumnPedidos.FOLIO + ") as MAX_FOLIO from " + PEDIDOS_TABLE_NAME + " where " + ColumnPedidos.TIPO_DOC + "=?;", new String[]{"" + tipoDoc});

        if (cu.moveToNext()) {
            max_folio = cu.getString(cu.getColumnIndex("MAX_FOLIO"));
            // MAX over no rows still returns one row holding NULL. That case is turned into "" so
            // callers get the same value as for an empty cursor.
            if (max_folio == null) {
                max_folio = "";
            }
        }
        cu.close();
        closeOpenHelper();
        return max_folio;
    }

    /**
     * Elimina un pedido
     *
     * @param id_pedido
     * @return
     */
    public int eliminarPedido(int id_pedido) {
        // Like insertDatosPedido, this uses VentasDataSource's helper through a local handle. It
        // returns the number of rows deleted, 1 for an existing id and 0 otherwise.
        SQLiteDatabase database = VentasDataSource.openHelper.getWritableDatabase();
        int records = database.delete(PEDIDOS_TABLE_NAME, PedidosBD.ColumnPedidos.PEDIDO_ID + "=?", new String[]{"" + id_pedido});
        database.close();
        return records;
    }

    /**
     * Obtiene el total a credito (forma de cobro de tipo R) de los pedidos con estado = A (ACTIVO) de un cliente
     *
     * @param clientID
     * @return
     */
    public double getTotalCreditoPedidosActivos(int clientID) {
        double total = 0;
        database = openHelper.getWritableDatabase();
        // Sums payment amounts for the active orders of the client's visits. The TIPO='R'
        // condition in WHERE discards payment rows that have no matching payment form, even though
        // the join is a left join.
        final Cursor cu = database.rawQuery("select \n" +
                "sum(TECNEG_IMPORTES_COBRO_VENTA.IMPORTE) as TOTAL_CREDITO \n" +
                "from " + PEDIDOS_TABLE_NAME + " \n" +
                "inner join TECNEG_IMPORTES_COBRO_VENTA \n" +
                "on " + PEDIDOS_TABLE_NAME + "." + ColumnPedidos.PEDIDO_ID + "=TECNEG_IMPORTES_COBRO_VENTA.PEDIDO\n" +
                "left join TECNEG_FORMAS_COBRO_VENTAS\n" +
                "on TECNEG_FORMAS_COBRO_VENTAS._id=TECNEG_IMPORTES_COBRO_VENTA.FORMA_COBRO\n" +
                "where " + PEDIDOS_TABLE_NAME + "." + ColumnPedidos.ESTADO + "='A' \n" +
                "and TECNEG_FORMAS_COBRO_VENTAS.TIPO='R'\n" +
                "and " + PEDIDOS_TABLE_NAME + "." + ColumnPedidos.VISITA + " in (select TECNEG_VISITAS._id" +
                " from TECNEG_VISITAS where TECNEG_VISITAS.CLIENTE_ID=?) ", new String[]{"" + clientID});

        if (cu.moveToNext()) {
            total = cu.getDouble(cu.getColumnIndex("TOTAL_CREDITO"));
        }
        cu.close();

        database.close();
        return total;
    }

    /**
     * Obtiene el cliente de un pedido
     *
     * @param idPed
     * @return
     */
    public int getCliente(int idPed) {
        int cliente = -1;
        openOpenHelper();
        // Left join, so an existing order whose visit row is missing still yields one row, with a
        // NULL CLIENTE_ID. -1 stays only when no order has that id.
        Cursor cu = database.rawQuery("select \n" +
                "TECNEG_VISITAS.CLIENTE_ID \n" +
                "from " + PEDIDOS_TABLE_NAME + "\n" +
                "left join TECNEG_VISITAS\n" +
                "on " + PEDIDOS_TABLE_NAME + "." + ColumnPedidos.VISITA + "=TECNEG_VISITAS._id\n" +
                "where " + PEDIDOS_TABLE_NAME + "." + ColumnPedidos.PEDIDO_ID + "=?", new String[]{"" + idPed});
        if (cu.moveToNext()) {
            cliente = cu.getInt(cu.getColumnIndex("CLIENTE_ID"));
        }
        cu.close();
        database.close();
        return cliente;
    }

    /**
     * Obtiene el estado del pedido
     *
     * @param idPedido
     * @return
     */
    public String getEstado(int idPedido) {
        String estado = "";
        openOpenHelper();
        Cursor cu = database.rawQuery("SELECT " + ColumnPedidos.ESTADO + " FROM " + PEDIDOS_TABLE_NAME + " WHERE " + ColumnPedidos.PEDIDO_ID + "=?", new String[]{"" + idPedido});
        if (cu.moveToNext()) {
            estado = cu.getString(cu.getColumnIndex(ColumnPedidos.ESTADO));
        }
        cu.close();
        closeOpenHelper();
        return estado;
    }

    /**
     * Obtiene si el pedido fue sincronizado (estado = E)
     *
     * @param idPedido
     * @return
     */
    public boolean isSincronizado(int idPedido) {
        String estado = "";
        openOpenHelper();
        Cursor cu = database.rawQuery("SELECT " + ColumnPedidos.ESTADO + " FROM " + PEDIDOS_TABLE_NAME + " WHERE " + ColumnPedidos.PEDIDO_ID + "=?", new String[]{"" + idPedido});
        if (cu.moveToNext()) {
            estado = cu.getString(cu.getColumnIndex(ColumnPedidos.ESTADO));
        }
        cu.close();
        closeOpenHelper();
        // Comparing from the literal side gives false both when the order is missing ("") and when
        // its state is NULL.
        return "E".equals(estado);
    }

    /**
     * Actualiza el detalle del estado del pedido
     *
     * @param idPedido
     * @param detEstado
     */
    public void updateDetalleEstado(int idPedido, String detEstado) {
        openOpenHelper();
        // The value is bound while the id is concatenated. String.valueOf turns a null detEstado
        // into the four-letter text null, not SQL NULL.
        database.execSQL("UPDATE " + PEDIDOS_TABLE_NAME + " SET " + ColumnPedidos.DETALLE_ESTADO + "=? WHERE " + ColumnPedidos.PEDIDO_ID + " =" + idPedido, new Object[]{String.valueOf(detEstado)});
        closeOpenHelper();
    }

    /**
     * Obtiene el detalle de estado de un pedido
     *
     * @param idPedido
     * @return
     */
    public String getDetalleEstado(int idPedido) {
        String detEstado = "";
        openOpenHelper();
        Cursor cu = database.rawQuery("SELECT " + ColumnPedidos.DETALLE_ESTADO + " FROM " + PEDIDOS_TABLE_NAME + " WHERE " + ColumnPedidos.PEDIDO_ID + "=?", new String[]{"" + idPedido});
        if (cu.moveToNext()) {
            detEstado = cu.getString(cu.getColumnIndex(ColumnPedidos.DETALLE_ESTADO));
        }
        cu.close();
        closeOpenHelper();
        return detEstado;
    }

    /**
     * Instance method that closes whatever handle the static field holds at that moment. It must
     * follow the openOpenHelper of the same call.
     */
    public void closeOpenHelper() {
        database.close();
    }

    /**
     * Each call reassigns the shared field with a writable handle, even for read-only queries.
     */
    public static void openOpenHelper() {
        database = openHelper.getWritableDatabase();
    }

    /**
     * Column names of the orders table. The constants are private, but the enclosing class can
     * still read them.
     */
    public static class ColumnPedidos implements BaseColumns {

        /**
         * Uses BaseColumns._ID, so the key column is _id. This is the name the visits join and the
         * foreign key in CREATE_PEDIDOS_SCRIPT rely on.
         */
        private static final String PEDIDO_ID = BaseColumns._ID;
        private static final String VISITA = "VISITA";
        private static final String FOLIO = "FOLIO";
        private static final String HORA = "HORA";
        private static final String DESCRIPCION = "DESCRIPCION";
        private static final String ESTADO = "ESTADO";
        private static final String TIPO_DOC = "TIPO_DOC";
        private static final String DETALLE_ESTADO = "DETALLE_ESTADO";
    }
}
