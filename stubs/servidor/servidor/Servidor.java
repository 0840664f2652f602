// Stand-in for the company backend (<url>/TecNeg/api, port 83) and for the licence server (port 80),
// written from the app's own calls (docs/API.md, the readers in JSON/Lectura and the senders in
// Conexion/). Every answer is built from stubs/datos.json (filtered by seller and path) or from what
// the app has posted; the licence server always refuses. Both listen on 127.0.0.1 only.
package servidor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class Servidor {

    /** The servers started in this JVM (tests keep this class outside Robolectric's sandbox). */
    private static Servidor activo;
    private static final String BASE = "/TecNeg/api";
    private static final String LICENCIA = "/licencias/public/licencia/verificar";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static boolean traza;

    // ---- public API ----------------------------------------------------------------------------

    /** Starts both servers once per JVM; later calls do nothing. */
    public static synchronized void arranca() {
        if (activo != null) return;
        try {
            Servidor s = new Servidor();
            s.recarga();
            // Threads inherit daemon status: started from a daemon thread, the dispatcher threads
            // of HttpServer are daemons too, so a test JVM can exit.
            Exception[] fallo = new Exception[1];
            Thread t = new Thread(() -> { try { s.levanta(); } catch (Exception e) { fallo[0] = e; } });
            t.setDaemon(true);
            t.start();
            t.join();
            if (fallo[0] != null) throw fallo[0];
            activo = s;
        } catch (Exception e) {
            throw new IllegalStateException("No arranca el servidor de prueba: " + e, e);
        }
    }

    /** Raw bodies posted to a path ending in {@code ruta} (e.g. "visitas", "visitas/documentos",
     *  "clientes/cobros", "clientes_nuevos", "vendedor", "licencia/verificar"), oldest first. */
    public static synchronized List<String> recibidos(String ruta) {
        return activo == null ? new ArrayList<>() : activo.cuerpos(ruta);
    }

    /** Forgets everything posted and reloads the data file (path re-read from servidor.datos). */
    public static synchronized void reinicia() {
        if (activo != null) activo.recarga();
    }

    public static void main(String[] args) throws InterruptedException {
        traza = true;
        arranca();
        System.out.println("Backend en http://127.0.0.1:83" + BASE + ", licencias en http://127.0.0.1:80");
        Thread.currentThread().join();
    }

    // ---- state ---------------------------------------------------------------------------------

    private JsonObject datos;
    private final List<String[]> posts = new ArrayList<>();          // {path, body}
    private final List<JsonObject> documentos = new ArrayList<>();   // accepted, with "_vendedor"
    private final List<JsonObject> cobros = new ArrayList<>();
    private final List<JsonObject> visitas = new ArrayList<>();
    private final List<JsonObject> nuevos = new ArrayList<>();       // new customers with server ids
    private final Map<String, Integer> peticionesLicencia = new HashMap<>();

    synchronized List<String> cuerpos(String ruta) {
        String r = ruta.startsWith("/") ? ruta : "/" + ruta;
        List<String> l = new ArrayList<>();
        for (String[] p : posts) if (p[0].equals(r) || p[0].endsWith(r)) l.add(p[1]);
        return l;
    }

    synchronized void recarga() {
        String f = System.getProperty("servidor.datos", "stubs/datos.json");
        try {
            datos = JsonParser.parseString(Files.readString(Paths.get(f), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("No se lee " + Paths.get(f).toAbsolutePath(), e);
        }
        posts.clear(); documentos.clear(); cobros.clear(); visitas.clear(); nuevos.clear();
        peticionesLicencia.clear();
    }

    private void levanta() throws IOException {
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        ExecutorService ex = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "servidor-prueba");
            t.setDaemon(true);
            return t;
        });
        HttpServer backend = HttpServer.create(new InetSocketAddress(lo, 83), 0), licencias;
        try {
            licencias = HttpServer.create(new InetSocketAddress(lo, 80), 0);
        } catch (IOException e) {
            backend.stop(0);
            throw e;
        }
        backend.createContext("/", x -> atiende(x, false));
        licencias.createContext("/", x -> atiende(x, true));
        backend.setExecutor(ex);
        licencias.setExecutor(ex);
        backend.start();
        licencias.start();
    }

    // ---- HTTP ----------------------------------------------------------------------------------

    private static final class Resp {
        final int codigo; final byte[] cuerpo; final String tipo;
        Resp(int c, byte[] b, String t) { codigo = c; cuerpo = b; tipo = t; }
    }

    private static Resp json(int codigo, JsonElement e) {
        return new Resp(codigo, GSON.toJson(e).getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
    }

    private static Resp error(int codigo, String mensaje) {
        JsonObject o = new JsonObject();
        o.addProperty("mensaje", mensaje);
        return json(codigo, o);
    }

    private static final Resp NADA = new Resp(204, null, null);

    /** 200 {clave:[...]} or 204 when the list is empty. */
    private static Resp lista(String clave, JsonArray a) {
        if (a.size() == 0) return NADA;
        JsonObject o = new JsonObject();
        o.add(clave, a);
        return json(200, o);
    }

    private void atiende(HttpExchange x, boolean licencia) throws IOException {
        Resp r;
        String metodo = x.getRequestMethod();
        String ruta = x.getRequestURI().getPath().replaceAll("/{2,}", "/");
        if (ruta.length() > 1 && ruta.endsWith("/")) ruta = ruta.substring(0, ruta.length() - 1);
        try {
            String cuerpo = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                if (metodo.equals("POST")) posts.add(new String[]{ruta, cuerpo});
                r = licencia ? licencia(metodo, ruta, cuerpo) : backend(metodo, ruta, cuerpo);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = error(500, "Error en el servidor: " + e);
        }
        if (traza) System.out.println(metodo + " " + ruta + " -> " + r.codigo);
        if (r.cuerpo == null) {
            x.sendResponseHeaders(r.codigo, -1);
        } else {
            x.getResponseHeaders().set("Content-Type", r.tipo);
            x.sendResponseHeaders(r.codigo, r.cuerpo.length);
            try (OutputStream os = x.getResponseBody()) { os.write(r.cuerpo); }
        }
        x.close();
    }

    // ---- licence server: always refuses --------------------------------------------------------

    private Resp licencia(String metodo, String ruta, String cuerpo) {
        if (!ruta.equals(LICENCIA)) return error(404, "No existe " + ruta);
        if (!metodo.equals("POST")) return error(405, "Metodo no permitido");
        // Whatever the body, the answer is a 200 the app reads as "No tiene licencia".
        JsonObject b = objeto(cuerpo);
        String id = b == null ? "" : texto(b, "id");
        peticionesLicencia.merge(id, 1, Integer::sum);
        JsonObject o = new JsonObject();
        o.addProperty("validado", "N");
        o.addProperty("peticiones", peticionesLicencia.get(id));
        o.addProperty("tipo_licencia", "");
        return json(200, o);
    }

    // ---- backend routing -----------------------------------------------------------------------

    private static final Pattern P_UPDATE = Pattern.compile("/vendedor_update/([^/]+)");
    private static final Pattern P_VENDEDOR = Pattern.compile("/vendedor/([^/]+)(/.*)?");
    private static final Pattern P_PRECIOS = Pattern.compile("/articulos/(precios|precios_update)/([^/]+)");
    private static final Pattern P_EXISTENCIA = Pattern.compile("/articulos/([^/]+)/existencia");
    private static final Pattern P_CLAVES = Pattern.compile("/articulos/claves_extras/([^/]+)");
    private static final List<String> POSTS = List.of("/clientes_nuevos", "/visitas", "/visitas/documentos", "/clientes/cobros");

    private Resp backend(String metodo, String ruta, String cuerpo) {
        if (!ruta.equals(BASE) && !ruta.startsWith(BASE + "/")) return error(404, "No existe " + ruta);
        String r = ruta.substring(BASE.length());
        boolean get = metodo.equals("GET");
        Matcher m;
        if (r.isEmpty()) return get ? json(200, obj("servicio", "TecNeg", "estado", "activo")) : error(405, "Metodo no permitido");
        if (r.equals("/vendedor")) return metodo.equals("POST") ? registro(cuerpo) : error(405, "Metodo no permitido");
        if (r.equals("/img/logo.png")) return get ? logo() : error(405, "Metodo no permitido");
        if (r.equals("/datos/clientes/zonas")) return get ? lista("zonas", cat("zonas")) : error(405, "Metodo no permitido");
        if (r.equals("/datos/clientes/tipos")) return get ? lista("tipos", cat("tipos")) : error(405, "Metodo no permitido");
        if ((m = P_UPDATE.matcher(r)).matches()) {
            if (!get) return error(405, "Metodo no permitido");
            JsonObject v = vendedorPorId(m.group(1));
            return v == null ? error(401, "El vendedor no esta registrado") : actualizacion(v);
        }
        if ((m = P_VENDEDOR.matcher(r)).matches()) {
            String sub = m.group(2) == null ? "" : m.group(2);
            boolean esPost = POSTS.contains(sub), esGet = esConsulta(sub);
            if (!esPost && !esGet) return error(404, "No existe " + ruta);
            if (esPost != metodo.equals("POST") || esGet != get) return error(405, "Metodo no permitido");
            JsonObject v = vendedorPorId(m.group(1));
            if (v == null) return error(401, "El vendedor no esta registrado");
            return esPost ? recibe(v, sub, cuerpo) : consulta(v, sub);
        }
        return error(404, "No existe " + ruta);
    }

    private static boolean esConsulta(String sub) {
        return GETS.contains(sub) || P_PRECIOS.matcher(sub).matches() || P_EXISTENCIA.matcher(sub).matches()
                || P_CLAVES.matcher(sub).matches();
    }

    private static final List<String> GETS = List.of("/version", "/datos/ticket", "/datos/motivos",
            "/datos/formas_cobro", "/datos/formas_cobro_ventas", "/datos/formas_cobro_ventas_update",
            "/datos/paises", "/datos/paises_update", "/datos/paises/estados", "/datos/paises/estados_update",
            "/datos/paises/estados/ciudades", "/datos/paises/estados/ciudades_update",
            "/direcciones", "/direcciones_update", "/clientes", "/clientes_update", "/clientes/saldos",
            "/clientes/saldos_update", "/articulos", "/articulos_update", "/art_excluidos", "/art_excluidos_update",
            "/articulos/exist_update", "/articulos/precios/tipos", "/datos/politicas_descuento",
            "/datos/politicas_descuento_up", "/articulos/descuentos", "/articulos/descuentos_update",
            "/articulos/descuentos_vol", "/articulos/desctos_vol_update", "/articulos/descuentos_max",
            "/datos/politicas_art", "/datos/politicas_art_update", "/datos/politicas_art_det",
            "/datos/pol_art_det_update", "/datos/pol_clientes_update", "/datos/dsctos_eliminados",
            "/temp/clientes", "/temp/direcciones");

    // ---- GET answers (first sync, update chain, other calls) -----------------------------------

    private Resp consulta(JsonObject v, String s) {
        switch (s) {
            case "/version": return json(200, datos.get("version"));
            case "/datos/ticket": return ticket(v);
            case "/datos/motivos": return lista("motivos", cat("motivos"));
            case "/datos/formas_cobro": return lista("formas", cat("formas_cobro"));
            case "/datos/formas_cobro_ventas":
            case "/datos/formas_cobro_ventas_update": return lista("formas", cat("formas_cobro_ventas"));
            case "/datos/paises":
            case "/datos/paises_update": return lista("paises", cat("paises"));
            case "/datos/paises/estados":
            case "/datos/paises/estados_update": return lista("estados", cat("estados"));
            case "/datos/paises/estados/ciudades":
            case "/datos/paises/estados/ciudades_update": return lista("ciudades", cat("ciudades"));
            case "/direcciones":
            case "/direcciones_update": return lista("direcciones", direcciones(v));
            case "/clientes":
            case "/clientes_update": return lista("CLIENTES", clientes(v, arr(v, "clientes"), true));
            case "/clientes/saldos": return lista("SALDOS", saldos(v, true));
            case "/clientes/saldos_update": return lista("SALDOS", saldos(v, false));
            case "/articulos":
                for (JsonObject a : objs(cat("articulos")))
                    if (dec(a.get("uni_minima"), 0) <= 0) return error(412, "Articulo " + texto(a, "articulo_id") + " sin unidad minima");
                return lista("articulos", articulos(v));
            case "/articulos_update": return lista("articulos", articulos(v));
            case "/art_excluidos":
            case "/art_excluidos_update": return lista("excluidos", arr(v, "articulos_excluidos"));
            case "/articulos/exist_update": {
                JsonArray a = new JsonArray();
                for (JsonObject art : objs(cat("articulos"))) {
                    int id = ent(art.get("articulo_id"), 0);
                    a.add(obj("articulo_id", id, "existencia", existencias(v, id)[0]));
                }
                return lista("articulos", a);
            }
            case "/articulos/precios/tipos": return lista("tipos_precios", cat("tipos_precios"));
            case "/datos/politicas_descuento":
            case "/datos/politicas_descuento_up": return lista("politicas_descuento", vigentes(cat("politicas_descuento")));
            case "/articulos/descuentos":
            case "/articulos/descuentos_update":
                return lista("descuentos_promo", dePoliticas(cat("descuentos_promo"), "id_politica", cat("politicas_descuento"), "politica_id"));
            case "/articulos/descuentos_vol":
            case "/articulos/desctos_vol_update": return lista("descuentos_vol", cat("descuentos_vol"));
            case "/articulos/descuentos_max": return lista("descuentos_max", cat("descuentos_max"));
            case "/datos/politicas_art":
            case "/datos/politicas_art_update": return lista("politicas_art", vigentes(cat("politicas_art")));
            case "/datos/politicas_art_det":
            case "/datos/pol_art_det_update":
                return lista("pol_art_det", dePoliticas(cat("pol_art_det"), "id_pol_dscto_art", cat("politicas_art"), "id_pol_dscto_art"));
            case "/datos/pol_clientes_update": {
                JsonArray a = new JsonArray();
                for (JsonObject c : objs(clientes(v, arr(v, "clientes"), true)))
                    a.add(obj("cliente_id", c.get("cliente_id"), "id_precio", c.get("id_precio"), "id_pol_dscto_art", c.get("id_pol_dscto_art")));
                return lista("clientes", a);
            }
            case "/datos/dsctos_eliminados": {
                // Policies marked "baja":"S" are withdrawn. Volume discounts carry a text policy
                // ("ARTICULO", ...) that an int list cannot name, so pol_elim_vol stays empty.
                JsonObject o = new JsonObject();
                o.add("pol_elim_promo", dadasDeBaja(cat("politicas_descuento"), "politica_id"));
                o.add("pol_elim_vol", new JsonArray());
                o.add("pol_elim_art", dadasDeBaja(cat("politicas_art"), "id_pol_dscto_art"));
                boolean vacio = o.getAsJsonArray("pol_elim_promo").size() + o.getAsJsonArray("pol_elim_art").size() == 0;
                return vacio ? NADA : json(200, o);
            }
            case "/temp/clientes": return lista("CLIENTES", clientes(v, arr(v, "clientes_temporales"), false));
            case "/temp/direcciones": return lista("direcciones", arr(v, "direcciones_temporales"));
        }
        Matcher m;
        if ((m = P_PRECIOS.matcher(s)).matches()) {
            // n = 1..5 is a chunk number: chunk n carries the prices of the n-th price list.
            int n = ent(new JsonPrimitive(m.group(2)), -1);
            if (n < 1 || n > 5) return error(400, "Lista de precios incorrecta " + m.group(2));
            List<JsonObject> listas = objs(cat("tipos_precios"));
            listas.sort((a, b) -> ent(a.get("precio_orden"), 0) - ent(b.get("precio_orden"), 0));
            if (n > listas.size()) return NADA;
            int lista = ent(listas.get(n - 1).get("precio_id"), 0);
            JsonArray a = new JsonArray();
            for (JsonObject p : objs(cat("precios"))) if (ent(p.get("tipo_precio"), 0) == lista) a.add(p);
            return lista("precios_art", a);
        }
        if ((m = P_EXISTENCIA.matcher(s)).matches()) {
            int id = ent(new JsonPrimitive(m.group(1)), -1);
            if (buscar(cat("articulos"), "articulo_id", id) == null) return error(404, "No existe el articulo " + m.group(1));
            double[] e = existencias(v, id);
            JsonObject o = new JsonObject();
            o.add("articulo", obj("existencia", e[0], "comprometida", e[1], "por_surtir", e[2], "por_recibir", e[3],
                    "disponible", redondea(e[0] - e[1])));
            return json(200, o);
        }
        if ((m = P_CLAVES.matcher(s)).matches()) {
            int pagina = ent(new JsonPrimitive(m.group(1)), -1);
            if (pagina < 1) return error(400, "Pagina incorrecta " + m.group(1));
            int tam = Math.max(1, ent(datos.get("claves_por_pagina"), 500));
            JsonArray todas = cat("claves_alternas"), a = new JsonArray();
            for (int i = (pagina - 1) * tam; i < Math.min(todas.size(), pagina * tam); i++) a.add(todas.get(i));
            JsonObject o = new JsonObject();
            o.add("claves", a);
            o.addProperty("faltantes", pagina * tam < todas.size() ? 1 : 0);
            return json(200, o);
        }
        return error(404, "No existe " + s);
    }

    // ---- registration, configuration update, ticket, logo --------------------------------------

    private Resp registro(String cuerpo) {
        JsonObject b = objeto(cuerpo);
        if (b == null) return error(400, "Codigo malformado");
        String codigo = texto(b, "codigo").trim();
        if (codigo.isEmpty() || codigo.equals("null")) return error(406, "Codigo nulo");
        JsonObject v = null;
        for (JsonObject x : objs(arr(datos, "vendedores"))) if (texto(x, "dispositivo").equalsIgnoreCase(codigo)) v = x;
        if (v == null) return error(401, "Este dispositivo no esta dado de alta en el servidor");
        JsonObject r = v.getAsJsonObject("configuracion").deepCopy();
        r.addProperty("vendedor_id", ent(v.get("vendedor_id"), 0));
        for (String t : new String[]{"p", "r", "o", "v", "c"}) r.addProperty("folio_" + t, siguienteFolio(v, t));
        JsonObject t = v.getAsJsonObject("ticket");
        r.addProperty("ticket", GSON.toJson(t.get("formato")).replace('"', '\''));
        r.add("ticket_maxlong", t.get("ticket_maxlong"));
        r.add("titulo", t.get("titulo"));
        return json(200, r);
    }

    private Resp actualizacion(JsonObject v) {
        JsonObject c = v.getAsJsonObject("configuracion"), r = new JsonObject();
        for (String k : new String[]{"nombre", "disp_venta_rapida", "cliente_default_id", "aut_cobros", "serie_c",
                "saldo_venc", "dias_gracia", "aut_nclientes", "limite_credito", "localizacion", "id_precio_default",
                "modif_dsctos", "max_dscto", "unico_precio", "existencia", "forzar_visita", "precio_manual", "val_limite_credito"})
            if (c.has(k)) r.add(k, c.get(k));
        r.addProperty("folio_c", siguienteFolio(v, "c"));
        return json(200, r);
    }

    private Resp ticket(JsonObject v) {
        JsonObject t = v.getAsJsonObject("ticket");
        if (t == null || !t.has("formato")) return NADA;
        JsonObject o = new JsonObject();
        o.addProperty("ticket", GSON.toJson(t.get("formato")).replace('"', '\''));
        o.add("ticket_maxlong", t.get("ticket_maxlong"));
        o.add("titulo", t.get("titulo"));
        return json(200, o);
    }

    /** Next folio number of a series: the configured one, or one past the highest received. */
    private int siguienteFolio(JsonObject v, String t) {
        JsonObject c = v.getAsJsonObject("configuracion");
        String serie = texto(c, "serie_" + t);
        int sig = ent(c.get("folio_" + t), 1);
        List<JsonObject> l = t.equals("c") ? cobros : documentos;
        for (JsonObject d : l) {
            if (d.get("_vendedor").getAsInt() != ent(v.get("vendedor_id"), 0)) continue;
            if (!t.equals("c") && !texto(d, "tipo_doc").equalsIgnoreCase(t)) continue;
            String f = texto(d, "folio");
            if (!serie.isEmpty() && f.startsWith(serie)) sig = Math.max(sig, ent(new JsonPrimitive(f.substring(serie.length())), 0) + 1);
        }
        return sig;
    }

    private Resp logo() {
        JsonObject l = datos.has("logo") ? datos.getAsJsonObject("logo") : new JsonObject();
        int rgb = Integer.parseInt(l.has("color") ? texto(l, "color").replace("#", "") : "1E5AA8", 16);
        return new Resp(200, png(ent(l.get("ancho"), 120), ent(l.get("alto"), 60), rgb), "image/png");
    }

    /** A solid-colour RGB PNG, written by hand (no AWT needed). */
    private static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream filas = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                filas.write(0);
                for (int x = 0; x < w; x++) { filas.write(rgb >> 16); filas.write(rgb >> 8); filas.write(rgb); }
            }
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { filas.writeTo(d); }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(png);
            o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream i = new DataOutputStream(ihdr);
            i.writeInt(w); i.writeInt(h); i.write(new byte[]{8, 2, 0, 0, 0});
            trozo(o, "IHDR", ihdr.toByteArray());
            trozo(o, "IDAT", z.toByteArray());
            trozo(o, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void trozo(DataOutputStream o, String tipo, byte[] d) throws IOException {
        byte[] t = tipo.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(d);
        o.writeInt(d.length); o.write(t); o.write(d); o.writeInt((int) crc.getValue());
    }

    // ---- data built per seller -----------------------------------------------------------------

    private JsonObject vendedorPorId(String id) {
        for (JsonObject v : objs(arr(datos, "vendedores"))) if (texto(v, "vendedor_id").equals(id)) return v;
        return null;
    }

    private int id(JsonObject v) { return ent(v.get("vendedor_id"), 0); }

    private List<JsonObject> deVendedor(List<JsonObject> l, JsonObject v) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject o : l) if (o.get("_vendedor").getAsInt() == id(v)) r.add(o);
        return r;
    }

    /** Customers with the address keys the reader expects filled from their address; with
     *  {@code conNuevos} also the customers this seller created (under their server ids). */
    private JsonArray clientes(JsonObject v, JsonArray base, boolean conNuevos) {
        JsonArray l = new JsonArray();
        for (JsonObject c : objs(base)) l.add(c.deepCopy());
        if (conNuevos) for (JsonObject n : deVendedor(nuevos, v)) l.add(n.getAsJsonObject("cliente").deepCopy());
        JsonArray dirs = direcciones(v);
        dirs.addAll(arr(v, "direcciones_temporales"));
        for (JsonObject c : objs(l)) {
            JsonObject d = buscar(dirs, "direccion_id", ent(c.get("direccion_id"), 0));
            int ciudad = d == null ? 0 : ent(d.get("ciudad_id"), 0);
            JsonObject ci = buscar(cat("ciudades"), "ciudad_id", ciudad);
            int estado = ci == null ? 0 : ent(ci.get("estado_id"), 0);
            JsonObject es = buscar(cat("estados"), "estado_id", estado);
            for (String k : new String[]{"calle", "num_exterior", "num_interior", "colonia", "codigo_postal"})
                c.addProperty(k, d == null ? "" : texto(d, k));
            c.addProperty("ciudad_id", ciudad);
            c.addProperty("estado_id", estado);
            c.addProperty("pais_id", es == null ? 0 : ent(es.get("pais_id"), 0));
        }
        return l;
    }

    private JsonArray direcciones(JsonObject v) {
        JsonArray l = arr(v, "direcciones").deepCopy();
        for (JsonObject n : deVendedor(nuevos, v)) if (n.has("direccion")) l.add(n.getAsJsonObject("direccion").deepCopy());
        return l;
    }

    /** Balances with "saldo" lowered by the collections received; {@code abiertos}: only those > 0. */
    private JsonArray saldos(JsonObject v, boolean abiertos) {
        JsonArray l = new JsonArray();
        for (JsonObject s : objs(arr(v, "saldos"))) {
            double saldo = saldoActual(s);
            if (abiertos && saldo <= 0.005) continue;
            JsonObject c = s.deepCopy();
            c.addProperty("saldo", saldo);
            l.add(c);
        }
        return l;
    }

    private double saldoActual(JsonObject s) {
        double saldo = dec(s.get("saldo"), 0);
        int docto = ent(s.get("docto_id"), 0);
        for (JsonObject c : cobros)
            for (JsonObject p : objs(arr(c, "pagos"))) if (ent(p.get("docto_id"), -1) == docto) saldo -= dec(p.get("importe"), 0);
        return redondea(saldo);
    }

    private JsonArray articulos(JsonObject v) {
        JsonArray l = new JsonArray();
        for (JsonObject a : objs(cat("articulos"))) {
            JsonObject c = a.deepCopy();
            c.addProperty("existencia", existencias(v, ent(a.get("articulo_id"), 0))[0]);
            l.add(c);
        }
        return l;
    }

    /** {existencia, comprometida, por_surtir, por_recibir} of the seller's stock, after the documents
     *  received: sales (V) and delivery notes (R) take units out, orders (P, O) commit them. */
    private double[] existencias(JsonObject v, int articulo) {
        JsonObject e = buscar(arr(v, "existencias"), "articulo_id", articulo);
        double[] r = new double[4];
        String[] k = {"existencia", "comprometida", "por_surtir", "por_recibir"};
        for (int i = 0; i < 4; i++) r[i] = e == null ? 0 : dec(e.get(k[i]), 0);
        for (JsonObject d : deVendedor(documentos, v)) {
            boolean sale = texto(d, "tipo_doc").equals("V") || texto(d, "tipo_doc").equals("R");
            for (JsonObject a : objs(arr(d, "articulos")))
                if (ent(a.get("articulo_id"), -1) == articulo) r[sale ? 0 : 1] += (sale ? -1 : 1) * dec(a.get("unidades"), 0);
        }
        for (int i = 0; i < 4; i++) r[i] = redondea(r[i]);
        return r;
    }

    private static JsonArray vigentes(JsonArray politicas) {
        JsonArray l = new JsonArray();
        for (JsonObject p : objs(politicas)) {
            if (texto(p, "baja").equals("S")) continue;
            JsonObject c = p.deepCopy();
            c.remove("baja");
            l.add(c);
        }
        return l;
    }

    private static JsonArray dePoliticas(JsonArray filas, String clave, JsonArray politicas, String id) {
        JsonArray l = new JsonArray();
        for (JsonObject f : objs(filas)) {
            JsonObject p = buscar(politicas, id, ent(f.get(clave), -1));
            if (p != null && !texto(p, "baja").equals("S")) l.add(f);
        }
        return l;
    }

    private static JsonArray dadasDeBaja(JsonArray politicas, String id) {
        JsonArray l = new JsonArray();
        for (JsonObject p : objs(politicas)) if (texto(p, "baja").equals("S")) l.add(ent(p.get(id), 0));
        return l;
    }

    private boolean clienteConocido(JsonObject v, int cliente) {
        return buscar(arr(v, "clientes"), "cliente_id", cliente) != null
                || buscar(arr(v, "clientes_temporales"), "cliente_id", cliente) != null
                || deVendedor(nuevos, v).stream().anyMatch(n -> ent(n.getAsJsonObject("cliente").get("cliente_id"), 0) == cliente);
    }

    // ---- route data posted by the app (one record per request, arrays accepted) ---------------

    private Resp recibe(JsonObject v, String sub, String cuerpo) {
        String clave = sub.equals("/clientes_nuevos") ? "clientes" : sub.equals("/visitas") ? "visitas"
                : sub.equals("/visitas/documentos") ? "documentos" : "cobros";
        JsonObject b = objeto(cuerpo);
        if (b == null || (b.has(clave) && !b.get(clave).isJsonArray())) return error(400, "Cuerpo malformado");
        List<JsonObject> regs = new ArrayList<>();
        for (JsonElement e : arr(b, clave)) {
            if (!e.isJsonObject()) return error(400, "Elemento malformado en " + clave);
            regs.add(e.getAsJsonObject());
        }
        if (regs.isEmpty()) return error(406, "No viene ningun registro en " + clave);
        try {
            switch (clave) {
                case "clientes": return clientesNuevos(v, regs);
                case "visitas": return visitas(v, regs);
                case "documentos": return documentos(v, regs);
                default: return cobros(v, regs);
            }
        } catch (NumberFormatException e) {
            return error(400, "Campo numerico malformado: " + e.getMessage());
        }
    }

    /** New customers get server ids above every id known (and never equal to the local ones);
     *  a customer already received (same seller, local id and name) is answered under "existentes". */
    private Resp clientesNuevos(JsonObject v, List<JsonObject> regs) {
        for (JsonObject c : regs) {
            ent(c.get("cliente_id"));
            if (texto(c, "nombre").trim().isEmpty() || texto(c, "nombre").equals("null")) return error(422, "Cliente nuevo sin nombre");
        }
        JsonArray agregados = new JsonArray(), existentes = new JsonArray();
        for (JsonObject c : regs) {
            int tn = ent(c.get("cliente_id")), tg = ent(c.get("direccion_id"), 0);
            JsonObject previo = null;
            for (JsonObject n : deVendedor(nuevos, v))
                if (n.get("tn").getAsInt() == tn && texto(n.getAsJsonObject("cliente"), "nombre").equals(texto(c, "nombre"))) previo = n;
            if (previo != null) {
                JsonObject cli = previo.getAsJsonObject("cliente");
                existentes.add(obj("tn_cliente_id", tn, "mc_cliente_id", cli.get("cliente_id"), "clave", cli.get("clave_cliente"),
                        "tg_direccion_id", tg, "mc_direccion_id", cli.get("direccion_id")));
                continue;
            }
            int mc = Math.max(10000, maximo("cliente_id")) + 1;
            if (mc == tn) mc++;
            int mcd = 0;
            if (tg > 0) {
                mcd = Math.max(20000, maximo("direccion_id")) + 1;
                if (mcd == tg) mcd++;
            }
            JsonObject conf = v.getAsJsonObject("configuracion");
            JsonObject cli = obj("cliente_id", mc, "clave_cliente", texto(c, "clave_cliente"), "nombre", texto(c, "nombre"),
                    "rfc", texto(c, "rfc"), "limite_credito", dec(conf.get("limite_credito"), 0),
                    "zona_id", ent(c.get("zona_cliente"), 0), "tipo_id", ent(c.get("tipo_cliente"), 0), "direccion_id", mcd,
                    "status", "A", "id_precio", ent(conf.get("id_precio_default"), 1), "id_pol_dscto_art", 0);
            JsonObject n = new JsonObject();
            n.addProperty("_vendedor", id(v));
            n.addProperty("tn", tn);
            n.add("cliente", cli);
            n.add("recibido", c);
            if (mcd > 0) n.add("direccion", obj("direccion_id", mcd, "calle", texto(c, "calle"), "num_exterior", texto(c, "no_exterior"),
                    "num_interior", texto(c, "no_interior").trim(), "colonia", texto(c, "colonia"),
                    "codigo_postal", texto(c, "co_postal"), "ciudad_id", ent(c.get("ciudad_id"), 0)));
            nuevos.add(n);
            agregados.add(obj("tn_cliente_id", tn, "mc_cliente_id", mc, "tg_direccion_id", tg, "mc_direccion_id", mcd));
        }
        JsonObject o = new JsonObject();
        if (agregados.size() > 0) o.add("agregados", agregados);
        if (existentes.size() > 0) o.add("existentes", existentes);
        return json(201, o);
    }

    /** Highest customer or address id known in the data file (all sellers) and given out so far. */
    private int maximo(String clave) {
        int max = 0;
        for (JsonObject v : objs(arr(datos, "vendedores")))
            for (String l : clave.equals("cliente_id") ? new String[]{"clientes", "clientes_temporales"} : new String[]{"direcciones", "direcciones_temporales"})
                for (JsonObject o : objs(arr(v, l))) max = Math.max(max, ent(o.get(clave), 0));
        for (JsonObject n : nuevos) max = Math.max(max, ent(n.getAsJsonObject("cliente").get(clave), 0));
        return max;
    }

    /** Visits: 201 also for a repeated visit (a 409 would make the app resend it forever). */
    private Resp visitas(JsonObject v, List<JsonObject> regs) {
        for (JsonObject r : regs) {
            ent(r.get("visita_id"));
            int cliente = ent(r.get("cliente_id"));
            if (!clienteConocido(v, cliente)) return error(422, "La visita es de un cliente desconocido: " + cliente);
        }
        JsonArray res = new JsonArray();
        for (JsonObject r : regs) {
            JsonObject previa = null;
            for (JsonObject x : deVendedor(visitas, v))
                if (texto(x, "visita_id").equals(texto(r, "visita_id")) && texto(x, "fecha").equals(texto(r, "fecha"))
                        && texto(x, "hora").equals(texto(r, "hora"))) previa = x;
            if (previa == null) {
                previa = r.deepCopy();
                previa.addProperty("_vendedor", id(v));
                previa.addProperty("_id", visitas.size() + 1);
                visitas.add(previa);
                res.add(obj("visita_id", ent(r.get("visita_id")), "id_servidor", previa.get("_id"), "duplicada", false));
            } else {
                res.add(obj("visita_id", ent(r.get("visita_id")), "id_servidor", previa.get("_id"), "duplicada", true));
            }
        }
        JsonObject o = new JsonObject();
        o.add("visitas", res);
        return json(201, o);
    }

    /** Documents: 409 for a folio already received from this seller, 422 with a reason when the
     *  type is not enabled for the seller, the customer or an article is unknown, or it has no lines. */
    private Resp documentos(JsonObject v, List<JsonObject> regs) {
        JsonObject conf = v.getAsJsonObject("configuracion");
        for (JsonObject d : regs) {
            ent(d.get("id_pedido"));
            String folio = texto(d, "folio"), tipo = texto(d, "tipo_doc");
            for (JsonObject x : deVendedor(documentos, v))
                if (texto(x, "folio").equals(folio)) return json(409, obj("mensaje", "Documento duplicado " + folio, "documento_id", x.get("_id")));
            if (!texto(conf, "tipo_doc_" + tipo.toLowerCase()).equals("S")) return error(422, "Tipo de documento no permitido: " + tipo);
            int cliente = ent(d.get("cliente_id"));
            if (!clienteConocido(v, cliente)) return error(422, "Cliente desconocido: " + cliente);
            List<JsonObject> lineas = objs(arr(d, "articulos"));
            if (lineas.isEmpty()) return error(422, "El documento " + folio + " no tiene articulos");
            for (JsonObject a : lineas) {
                int art = ent(a.get("articulo_id"));
                if (buscar(cat("articulos"), "articulo_id", art) == null) return error(422, "Articulo desconocido: " + art);
                if (dec(a.get("unidades"), 0) <= 0) return error(422, "Unidades invalidas del articulo " + art);
                dec(a.get("precio_unitario"));
                dec(a.get("pctje_dscto"));
            }
            if (tipo.equals("V")) for (JsonObject c : objs(arr(d, "cobros"))) {
                int forma = ent(c.get("forma_id"));
                if (forma != 67 && buscar(cat("formas_cobro_ventas"), "forma_cobro_id", forma) == null) return error(422, "Forma de cobro desconocida: " + forma);
            }
        }
        JsonArray res = new JsonArray();
        for (JsonObject d : regs) {
            double importe = 0;
            for (JsonObject a : objs(arr(d, "articulos")))
                importe += dec(a.get("unidades")) * dec(a.get("precio_unitario")) * (1 - dec(a.get("pctje_dscto")) / 100);
            JsonObject g = d.deepCopy();
            g.addProperty("_vendedor", id(v));
            g.addProperty("_id", documentos.size() + 1);
            documentos.add(g);
            res.add(obj("documento_id", g.get("_id"), "folio", texto(d, "folio"), "secuencia", deVendedor(documentos, v).size(),
                    "importe", redondea(importe)));
        }
        return json(201, res.size() == 1 ? res.get(0) : res);
    }

    /** Collections: 409 for a folio already received, 422 when the payment form, the customer or a
     *  balance is unknown, the balance is not the customer's, or a payment exceeds what is owed. */
    private Resp cobros(JsonObject v, List<JsonObject> regs) {
        for (JsonObject c : regs) {
            ent(c.get("cobro_id"));
            String folio = texto(c, "folio");
            for (JsonObject x : deVendedor(cobros, v))
                if (texto(x, "folio").equals(folio)) return json(409, obj("mensaje", "Cobro duplicado " + folio, "cobro_id", x.get("_id")));
            int forma = ent(c.get("forma_cobro"));
            if (buscar(cat("formas_cobro"), "forma_id", forma) == null) return error(422, "Forma de cobro desconocida: " + forma);
            int cliente = ent(c.get("cliente_id"));
            if (!clienteConocido(v, cliente)) return error(422, "Cliente desconocido: " + cliente);
            for (JsonObject p : objs(arr(c, "pagos"))) {
                int docto = ent(p.get("docto_id"));
                JsonObject s = buscar(arr(v, "saldos"), "docto_id", docto);
                if (s == null) return error(422, "Documento de saldo desconocido: " + docto);
                if (ent(s.get("cliente_id"), -1) != cliente) return error(422, "El documento " + texto(s, "folio") + " no es del cliente " + cliente);
                if (dec(p.get("importe")) > saldoActual(s) + 0.005)
                    return error(422, "El abono excede el saldo del documento " + texto(s, "folio") + " (" + saldoActual(s) + ")");
            }
        }
        JsonArray res = new JsonArray();
        for (JsonObject c : regs) {
            double total = 0;
            for (JsonObject p : objs(arr(c, "pagos"))) total += dec(p.get("importe"));
            JsonObject g = c.deepCopy();
            g.addProperty("_vendedor", id(v));
            g.addProperty("_id", cobros.size() + 1);
            cobros.add(g);
            res.add(obj("cobro_id", g.get("_id"), "folio", texto(c, "folio"), "secuencia", deVendedor(cobros, v).size(),
                    "importe", redondea(total)));
        }
        return json(201, res.size() == 1 ? res.get(0) : res);
    }

    // ---- JSON helpers --------------------------------------------------------------------------

    private JsonArray cat(String clave) { return arr(datos.getAsJsonObject("catalogo"), clave); }

    private static JsonArray arr(JsonObject o, String clave) {
        JsonElement e = o == null ? null : o.get(clave);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static List<JsonObject> objs(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) if (e.isJsonObject()) l.add(e.getAsJsonObject());
        return l;
    }

    private static JsonObject buscar(JsonArray a, String clave, int valor) {
        for (JsonObject o : objs(a)) if (ent(o.get(clave), Integer.MIN_VALUE) == valor) return o;
        return null;
    }

    private static JsonObject objeto(String cuerpo) {
        try {
            JsonElement e = JsonParser.parseString(cuerpo);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Builds an object from key/value pairs (values: JsonElement, Number, Boolean or String). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object x = kv[i + 1];
            if (x instanceof JsonElement) o.add(k, (JsonElement) x);
            else if (x instanceof Number) o.addProperty(k, (Number) x);
            else if (x instanceof Boolean) o.addProperty(k, (Boolean) x);
            else o.addProperty(k, String.valueOf(x));
        }
        return o;
    }

    private static String texto(JsonObject o, String clave) {
        JsonElement e = o.get(clave);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    /** Integer from a JSON number or a numeric string ("31", "2.0"); NumberFormatException otherwise. */
    private static int ent(JsonElement e) {
        if (e == null || !e.isJsonPrimitive()) throw new NumberFormatException("falta un entero");
        double d = Double.parseDouble(e.getAsString().trim());
        if (d != Math.rint(d)) throw new NumberFormatException("no es entero: " + e);
        return (int) d;
    }

    private static int ent(JsonElement e, int omision) {
        try { return ent(e); } catch (RuntimeException x) { return omision; }
    }

    private static double dec(JsonElement e) {
        if (e == null || !e.isJsonPrimitive()) throw new NumberFormatException("falta un numero");
        return Double.parseDouble(e.getAsString().trim());
    }

    private static double dec(JsonElement e, double omision) {
        try { return dec(e); } catch (RuntimeException x) { return omision; }
    }

    private static double redondea(double x) { return Math.round(x * 100) / 100.0; }
}
