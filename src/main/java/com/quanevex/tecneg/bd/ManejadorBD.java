/*
 * Defines the SQLite file "pedidos.db" and its schema version for the app, creating every table on
 * first open and patching older files up to version 12. The table classes in this package build
 * instances of it and call getWritableDatabase. SQLiteOpenHelper then compares the version stored
 * in the file with DATABASE_VERSION to decide whether onCreate or onUpgrade runs. onCreate builds
 * the whole current schema in one pass, mixing literal statements with scripts that other table
 * classes own, and also creates a folder on external storage. onUpgrade has one branch for each
 * supported starting version.
 */
package com.quanevex.tecneg.bd;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.quanevex.tecneg.Calculos.OperacionesSD;

import java.io.File;

public class ManejadorBD extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing files at their next
     * open; every branch in onUpgrade tests newVersion against 12, so none of them would match if
     * this value changed and the branches stayed the same.
     */
    public static final int DATABASE_VERSION = 12;
    public static final String DATABASE_NAME = "pedidos.db";

    /**
     * No CursorFactory is passed, so queries get the default cursor type.
     */
    public ManejadorBD(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Gives the same result as getWritableDatabase, which first creates or upgrades the file when
     * needed.
     */
    public SQLiteDatabase open() {
        return getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate inside a transaction the first time the file is opened,
        // so if any statement here throws, none of these tables are kept and onCreate runs again
        // on the next open.
        db.execSQL(MotivosBD.CREATE_MOTIVOS_SCRIPT);
        // Every column declared not null must be given a value when a configuration row is
        // inserted, including VAL_LIMITE and MAC.
        db.execSQL("create table TECNEG_CONFIGURACION(_id integer primary key,NOMBRE text not null,SERIE_P text not null,CONSECUTIVO_P integer not null,TIPO_DOC_P text not null,SERIE_R text not null,CONSECUTIVO_R integer not null,TIPO_DOC_R text not null,SERIE_O text not null,CONSECUTIVO_O integer not null,TIPO_DOC_O text not null,SERIE_V text not null,CONSECUTIVO_V integer not null,TIPO_DOC_V text not null,SERIE_PAGOS text not null,SALDO_VENCIDO text not null,DIAS_GRACIA integer not null,CONSECUTIVO_PAGOS integer not null,ULTIMA_SINCRONIZACION TIMESTAMP not null,URL text not null,LIMITE_DEFAULT real not null,LISTA_PRECIO_DEFAULT integer not null,ES_NUEVO text ,FORZAR_LOCALIZACION text ,MOD_DESCUENTO text ,MAX_DESCUENTO real ,AUTH_NCLIENTES text ,AUTH_COBROS text ,DISP_VENTA_RAPIDA text ,CLIENTE_DEFAULT_ID integer ,LOGO BLOB ,UNICO_PRECIO text ,VAL_LIMITE text not null,NOMBRE_EMPRESA text ,DIRECCION_EMPRESA text ,TELEFONO1 text ,TELEFONO2 text ,INDICE_SINC text ,ACTUALIZADO text ,LICENCIA text ,EXISTENCIA text ,FORZAR_VISITA text ,PRECIO_MANUAL text ,MAC text not null,INDICE_CLAVES_ALTERNAS integer);");
        db.execSQL("create table TECNEG_TICKET(_id integer primary key,IMPRESORA text ,FORMATO_TICKET text not null,TICKET_MAXLONG integer not null,TITULO text );");
        // CLAVE and NOMBRE are unique, so a second client with the same key or name fails to
        // insert. TECNEG_ZONAS and TECNEG_TIPOS are referenced before they are created; SQLite
        // accepts this because it looks up foreign-key parents when rows are written, not when the
        // table is declared.
        db.execSQL("create table TECNEG_CLIENTES(_id integer primary key,CLAVE text unique,NOMBRE text not null unique,RFC text ,LIMITE_CREDITO real not null,ZONA_ID integer ,TIPO_ID integer ,DIRECCION_ID integer , LISTA_PRECIOS integer,POLITICA_DESCUENTO_ARTICULO integer,STATUS text,FOREIGN KEY(ZONA_ID) REFERENCES TECNEG_ZONAS(_id),FOREIGN KEY(TIPO_ID) REFERENCES TECNEG_TIPOS(_id));");
        db.execSQL("create table TECNEG_SALDOS(_id integer primary key,CLIENTE integer not null ,CONCEPTO text not null,FOLIO text not null,FECHA TIMESTAMP not null,CARGO real not null,VENCIMIENTO TIMESTAMP not null,ESTADO text not null,FOREIGN KEY(CLIENTE) REFERENCES TECNEG_CLIENTES(_id));");
        db.execSQL("create table TECNEG_COBROS(_id integer primary key,VISITA integer,FORMA_COBRO integer,NUM_CUENTA text,REFERENCIA text,CLIENTE integer ,FOLIO text ,HORA TIMESTAMP ,DESCRIPCION text ,ESTADO text ,DETALLE_ESTADO text ,FOREIGN KEY(FORMA_COBRO) REFERENCES TECNEG_FORMAS_COBRO(_id),FOREIGN KEY(VISITA) REFERENCES TECNEG_VISITAS(_id),FOREIGN KEY(CLIENTE) REFERENCES TECNEG_CLIENTES(_id));");
        db.execSQL("create table TECNEG_ZONAS(_id integer primary key,NOMBRE_ZONA text ,ES_NUEVO text not null);");
        db.execSQL("create table TECNEG_TIPOS(_id integer primary key,NOMBRE_TIPO text ,ES_NUEVO text not null);");
        db.execSQL("create table TECNEG_CIUDADES(_id integer primary key,ID_ESTADO integer not null ,NOMBRE_CIUDAD text ,ES_NUEVO text not null,FOREIGN KEY(ID_ESTADO) REFERENCES TECNEG_ESTADOS(_id));");
        db.execSQL("create table TECNEG_DIRS_CLIENTES(_id integer primary key,CALLE text not null,N_EXTERIOR text ,N_INTERIOR text ,COLONIA text,CP text ,ID_CIUDAD integer,FOREIGN KEY(ID_CIUDAD) REFERENCES TECNEG_CIUDADES(_id));");
        db.execSQL("create table TECNEG_ESTADOS(_id integer primary key,ID_PAIS integer not null,NOMBRE_ESTADO text ,ES_NUEVO text not null,FOREIGN KEY(ID_PAIS) REFERENCES TECNEG_PAISES(_id));");
        // The countries table, like the reasons, log and alternate-key tables, comes from a script
        // built in its own class, so its column names are defined in one place.
        db.execSQL(PaisBD.CREATE_PAISES_SCRIPT);
        db.execSQL("create table TECNEG_UBICACIONES_CLIENTES(_id integer primary key,ID_CLIENTE integer not null ,LONGITUD real ,LATITUD real ,ETIQUETA text , FOREIGN KEY(ID_CLIENTE) REFERENCES TECNEG_CLIENTES(_id));");
        db.execSQL("create table TECNEG_ARTICULOS(_id integer primary key,NOMBRE text not null ,EXISTENCIAS real ,UNI_MINIMA real ,ESTATUS text ,CLAVE_PRINCIPAL text ,CLAVE_ALTERNA text ,CLAVE_ALTERNA_2 text ,CLAVE_ALTERNA_3 text ,CLAVE_ALTERNA_4 text ,CLAVE_ALTERNA_5 text);");
        db.execSQL("create table TECNEG_LISTA_PRECIOS(_id integer primary key,NOMBRE text not null, ORDEN_LISTA_PRECIO integer not null);");
        db.execSQL("create table TECNEG_PRECIOS_ARTICULOS(_id integer primary key,TIPO_PRECIO_ID integer not null ,ARTICULO_ID integer not null,PRECIO_S_IMPTO real not null,PRECIO_C_IMPTO real ,FOREIGN KEY(TIPO_PRECIO_ID) REFERENCES TECNEG_LISTA_PRECIOS(_id),FOREIGN KEY(ARTICULO_ID) REFERENCES TECNEG_ARTICULOS(_id));");
        db.execSQL("create table TECNEG_VISITAS(_id integer primary key,CLIENTE_ID integer not null ,FECHA TIMESTAMP ,HORA TIMESTAMP ,LATITUD real ,LONGITUD real ,DURACION real ,OBSERVACIONES text ,EFECTIVA text ,MOTIVO integer ,FOREIGN KEY(CLIENTE_ID) REFERENCES TECNEG_CLIENTES(_id),FOREIGN KEY(MOTIVO) REFERENCES TECNEG_MOTIVOS(_id));");
        db.execSQL("create table TECNEG_PEDIDOS(_id integer primary key,VISITA integer not null ,FOLIO text ,HORA TIMESTAMP ,DESCRIPCION text ,ESTADO text ,TIPO_DOC text ,DETALLE_ESTADO text ,FOREIGN KEY(VISITA) REFERENCES TECNEG_VISITAS(_id));");
        db.execSQL("create table TECNEG_PEDIDOS_DETALLE(_id integer primary key,ARTICULO integer not null ,PEDIDO integer ,UNIDADES real ,PRECIO_UNITARIO real ,PRECIO_UNITARIO_S real ,PORCENTAJE_DESCUENTO real ,FOREIGN KEY(ARTICULO) REFERENCES TECNEG_ARTICULOS(_id),FOREIGN KEY(ARTICULO) REFERENCES TECNEG_ARTICULOS(_id),FOREIGN KEY(PEDIDO) REFERENCES TECNEG_PEDIDOS(_id));");
        db.execSQL("create table TECNEG_ARTICULOS_EXISTENCIAS(_id integer primary key,ARTICULO integer not null ,COMPROMETIDAS real ,POR_SURTIR real ,POR_RECIBIR real ,DISPONIBLES real ,ULTIMA_SINCRONIZACION TIMESTAMP ,FOREIGN KEY(ARTICULO) REFERENCES TECNEG_ARTICULOS(_id));");
        db.execSQL("create table TECNEG_FORMAS_COBRO(_id integer primary key,NOMBRE_COBRO text,MANEJO_REF text,REF_OBLIGATORIA text,NUM_CTA_REQ text  ) ;");
        db.execSQL("create table TECNEG_COBROS_DETALLE(_id integer primary key,DOCTO_SALDO integer,COBRO integer,ABONO real ,ESTADO text ,FOREIGN KEY(DOCTO_SALDO) REFERENCES TECNEG_COBROS(_id));");
        db.execSQL("create table TECNEG_PRE_ABONO(_id integer primary key,DOCTO_SALDO integer  ,COBRO integer  ,ABONO real ,FOREIGN KEY(COBRO) REFERENCES TECNEG_COBROS(_id)FOREIGN KEY(DOCTO_SALDO) REFERENCES TECNEG_SALDOS(_id));");
        db.execSQL("create table TECNEG_CLIENTES_TEMPORALES(_id integer primary key,FECHA TIMESTAMP);");
        db.execSQL("create table TECNEG_CORREOS(_id integer primary key,CORREO integer not null );");
        db.execSQL("create table TECNEG_POLITICAS_DESC(_id integer primary key,NOMBRE text not null,FECHA_I TIMESTAMP ,FECHA_F TIMESTAMP,EXCLUSIVA text);");
        db.execSQL("create table TECNEG_DESCUENTOS_PROM(_id integer primary key,ARTICULO integer not null,POLITICA integer not null,DESCUENTO real,FOREIGN KEY(ARTICULO) REFERENCES TECNEG_ARTICULOS(_id),FOREIGN KEY(POLITICA) REFERENCES TECNEG_POLITICAS_DESC(_id));");
        db.execSQL("create table TECNEG_DESCUENTOS_VOL(_id integer primary key,ARTICULO integer not null,UNIDADES real not null,POLITICA text not null,DESCUENTO real,FOREIGN KEY(ARTICULO) REFERENCES TECNEG_ARTICULOS(_id));");
        db.execSQL("create table TECNEG_DESCUENTOS_MAX(_id integer primary key,ARTICULO integer not null,DESCUENTO real,FOREIGN KEY(ARTICULO) REFERENCES TECNEG_ARTICULOS(_id));");
        db.execSQL("create table TECNEG_DESCUENTOS_ARTICULOS(_id integer primary key,NOMBRE text not null,DESCUENTO real);");
        db.execSQL("create table TECNEG_DESCUENTOS_ARTICULOS_DETALLE(_id integer primary key,POLITICA integer not null,ARTICULO integer not null,DESCUENTO real);");
        // Built from the same LogSincronizacionBD constants that its queries use.
        db.execSQL(LogSincronizacionBD.CREATE_LOG_SINCRONIZACION_SCRIPT);
        db.execSQL("create table TECNEG_FORMAS_COBRO_VENTAS(_id integer primary key, NOMBRE_FORMA text, TIPO text not null, COBRAR_EXCESO text not null  ) ;");
        db.execSQL("create table TECNEG_IMPORTES_COBRO_VENTA(_id integer primary key,PEDIDO integer  , FORMA_COBRO integer  , IMPORTE real , TIPO text not null, FOREIGN KEY(PEDIDO) REFERENCES TECNEG_PEDIDOS(_id), FOREIGN KEY(FORMA_COBRO) REFERENCES TECNEG_FORMAS_COBRO_VENTAS(_id));");
        // Passed straight to execSQL, so ClavesAlternasArticulosDB.table must hold one complete
        // create statement.
        db.execSQL(ClavesAlternasArticulosDB.table);
        // The external storage root is turned into a path string and OperacionesSD.carpeta is
        // appended to it. mkdirs creates any missing parent folders, and its boolean result is not
        // checked, so a failure does not stop database creation. Because this is in onCreate, it
        // runs only when the database is first created.
        File directorioImagenes = new File(Environment.getExternalStorageDirectory() + OperacionesSD.carpeta);
        directorioImagenes.mkdirs();
    }

    /**
     * At most one branch can run, since each tests a different oldVersion. Each branch repeats the
     * steps of the later ones, so a single pass brings that version to 12. For example, a file at
     * version 10 gets DETALLE_ESTADO on both TECNEG_PEDIDOS and TECNEG_COBROS, while one at 11
     * gets it only on TECNEG_COBROS. Stored versions outside 8 to 11 match no branch, so no
     * statement runs for them.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if(oldVersion == 8 && newVersion == 12){
            // SQLite only allows ADD COLUMN with not null when a non-null default is given, so
            // existing configuration rows get an empty string.
            db.execSQL("ALTER TABLE TECNEG_CONFIGURACION ADD COLUMN VAL_LIMITE text not null default '' ;");
            db.execSQL("ALTER TABLE TECNEG_CONFIGURACION ADD COLUMN TIPO_DOC text not null default '' ;");
            // These three create statements repeat onCreate's definitions word for word, so
            // upgraded files and new files end up with the same tables.
            db.execSQL("create table TECNEG_FORMAS_COBRO_VENTAS(_id integer primary key, NOMBRE_FORMA text, TIPO text not null, COBRAR_EXCESO text not null  ) ;");
            db.execSQL("create table TECNEG_IMPORTES_COBRO_VENTA(_id integer primary key,PEDIDO integer  , FORMA_COBRO integer  , IMPORTE real , TIPO text not null, FOREIGN KEY(PEDIDO) REFERENCES TECNEG_PEDIDOS(_id), FOREIGN KEY(FORMA_COBRO) REFERENCES TECNEG_FORMAS_COBRO_VENTAS(_id));");
            db.execSQL("create table TECNEG_TICKET(_id integer primary key,IMPRESORA text ,FORMATO_TICKET text not null,TICKET_MAXLONG integer not null,TITULO text );");
            // ADD COLUMN without a default leaves DETALLE_ESTADO null on rows that already exist.
            db.execSQL("ALTER TABLE TECNEG_PEDIDOS ADD COLUMN DETALLE_ESTADO text ;");
            db.execSQL("ALTER TABLE TECNEG_COBROS ADD COLUMN DETALLE_ESTADO text ;");
        }
        // Same steps as the version 8 branch minus VAL_LIMITE, which files at this version already
        // have.
        if(oldVersion == 9 && newVersion == 12) {
            db.execSQL("ALTER TABLE TECNEG_CONFIGURACION ADD COLUMN TIPO_DOC text not null default '' ;");
            db.execSQL("create table TECNEG_FORMAS_COBRO_VENTAS(_id integer primary key, NOMBRE_FORMA text, TIPO text not null, COBRAR_EXCESO text not null  ) ;");
            db.execSQL("create table TECNEG_IMPORTES_COBRO_VENTA(_id integer primary key,PEDIDO integer  , FORMA_COBRO integer  , IMPORTE real , TIPO text not null, FOREIGN KEY(PEDIDO) REFERENCES TECNEG_PEDIDOS(_id), FOREIGN KEY(FORMA_COBRO) REFERENCES TECNEG_FORMAS_COBRO_VENTAS(_id));");
            db.execSQL("create table TECNEG_TICKET(_id integer primary key,IMPRESORA text ,FORMATO_TICKET text not null,TICKET_MAXLONG integer not null,TITULO text );");
            db.execSQL("ALTER TABLE TECNEG_PEDIDOS ADD COLUMN DETALLE_ESTADO text ;");
            db.execSQL("ALTER TABLE TECNEG_COBROS ADD COLUMN DETALLE_ESTADO text ;");
        }
        if(oldVersion == 10 && newVersion == 12) {
            db.execSQL("ALTER TABLE TECNEG_PEDIDOS ADD COLUMN DETALLE_ESTADO text ;");
            db.execSQL("ALTER TABLE TECNEG_COBROS ADD COLUMN DETALLE_ESTADO text ;");
        }
        // At this version only the collections table still lacks DETALLE_ESTADO.
        if(oldVersion == 11 && newVersion == 12) {
            db.execSQL("ALTER TABLE TECNEG_COBROS ADD COLUMN DETALLE_ESTADO text ;");
        }
    }
}
