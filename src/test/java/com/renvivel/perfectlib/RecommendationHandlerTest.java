/*
 * Tests RecommendationHandler's skin care and shade finder jobs against a VendorServer. The server
 * serves an app setting, a survey, a product setting, a rules script, skin care products with
 * thumbnails, and shade colours. setUp grants SKIN_CARE and SHADE_FINDER, configures survey SV1
 * and setting ST1, and inserts foundations F1 and F2 into the SKU store; tearDown clears the
 * handler's data and deletes those rows. Each job reports to a Probe, whose await blocks until a
 * callback fills its result. Skin care recommendations run their script through EXECUTOR, which
 * applies RULES to the arguments the SDK appends.
 */
package com.renvivel.perfectlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.renvivel.perfectlib.exceptions.NoSurveySettingException;
import com.renvivel.perfectlib.exceptions.SkinCareRecommendationIdNotSetException;
import com.renvivel.perfectlib.exceptions.SurveySyncingException;
import com.renvivel.perfectlib.ph.YMKDatabase;
import com.renvivel.perfectlib.ph.database.ymk.downloadimage.DownloadImageDao;
import com.renvivel.perfectlib.ph.database.ymk.skincare.SkinCareRecordDao;
import com.renvivel.perfectlib.ph.database.ymk.sku.SkuDao;
import com.renvivel.perfectlib.ph.database.ymk.sku.SkuData;
import com.renvivel.perfectlib.server.VendorServer;
import com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.task.InitResponse;
import com.renvivel.perfectlib.ymk.kernelctrl.networktaskmanager.GrantedInit;
import com.renvivel.perfectlib.ymk.kernelctrl.networktaskmanager.InitDomainHandler;
import com.renvivel.thirdparty.com.google.common.util.concurrent.SettableFuture;
import com.renvivel.thirdparty.com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** Skin care and shade finder behind the licence: each test sets the state a granted licence leaves. */
@RunWith(RobolectricTestRunner.class)
public class RecommendationHandlerTest {
  /**
   * The handler is a singleton, so anything one sync stores persists until tearDown's clearAll
   * removes it.
   */
  private final RecommendationHandler handler = RecommendationHandler.getInstance();
  private VendorServer server;
  private InitResponse granted;
  private JSONObject appSetting;

  /**
   * en-US is the default and fr-FR the only translation. The survey has one required CheckBox
   * question whose single option, 11, is the one the answer rule in RULES matches.
   */
  static final String SURVEY = "{'surveyId':1,'defLang':'en-US','langs':{'en-US':{'title':'Your skin','doneBtn':'Done'},"
      + "'fr-FR':{'title':'Votre peau','doneBtn':'Fini'}},'elements':[{'id':1,'type':'CheckBox','isRequired':true,"
      + "'langs':{'en-US':{'title':'Concerns'},'fr-FR':{'title':'Soucis'}},'options':[{'id':11,'langs':{'en-US':{'title':'Dryness'},"
      + "'fr-FR':{'title':'Sécheresse'}}}]}]}";
  /** The recommendation script of the test server: "feature>score:productId" and "answer=optionId:productId" rules. */
  static final String RULES = "spot>50:101;darkCircle>50:102;answer=11:103";

  /** Runs RULES on the arguments of the recommend(setting, skin, survey) call the SDK appends; only the setting's products count. */
  static final JsExecutor EXECUTOR = (script, callback) -> {
    try {
      // Finds the last "recommend(" in the script. Everything from just past its 10 characters up
      // to the final ')' is the argument list, and wrapping it in brackets lets it parse as a JSON
      // array of setting, skin scores and survey answers.
      int call = script.lastIndexOf("recommend(");
      JSONArray args = new JSONArray("[" + script.substring(call + 10, script.lastIndexOf(')')) + "]");
      String allowed = args.getJSONObject(0).getString("productIds");
      JSONArray products = new JSONArray();
      // Only the text before the call is rules, split on semicolons or newlines. Each rule splits
      // on >, = or : into three parts. For example, "spot>50:101" becomes spot, 50 and 101, and
      // hits when the skin object's spot is above 50, a missing score counting as 0.
      // "answer=11:103" hits when the answers array holds the quoted string "11".
      for (String rule : script.substring(0, call).split("[;\n]+")) {
        String[] p = rule.split("[>=:]");
        boolean hit = rule.contains(">") ? args.getJSONObject(1).optDouble(p[0], 0) > Double.parseDouble(p[1])
            : args.getJSONArray(2).toString().contains('"' + p[1] + '"');
        // The word boundaries stop an id such as 10 from matching inside 101. A product that hits
        // but is not in the setting's productIds string is dropped.
        if (hit && allowed.matches(".*\\b" + p[2] + "\\b.*")) {
          products.put(new JSONObject().put("productId", Long.parseLong(p[2])).put("weight", 1));
        }
      }
      // Replies in the shape the SDK reads back: status OK, with results.products listing each hit
      // with weight 1.
      callback.onReceiveValue(new JSONObject().put("status", "OK").put("results", new JSONObject().put("products", products)).toString());
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  };

  /** Hears a job's callbacks; result is the value of onSuccess ("done" when it has none) or the failure. */
  static final class Probe<T> implements RecommendationHandler.SyncServerCallback, RecommendationHandler.GetSurveyFormCallback,
      RecommendationHandler.GetRecommendedProductsCallback<T>, RecommendationHandler.ClearAllCallback {
    /**
     * Records every reported percentage in order, so tests can check the first and last values.
     */
    final List<Double> progress = new ArrayList<>();
    final AtomicReference<Object> result = new AtomicReference<>();

    public void progress(double percentage) { progress.add(percentage); }
    public void onSuccess() { result.set("done"); }
    public void onSuccess(SurveyForm form) { result.set(form); }
    public void onSuccess(List<T> products) { result.set(products); }
    public void onFailure(Throwable throwable) { result.set(throwable); }

    Object await() throws InterruptedException {
      return GrantedLicence.await(result);
    }
  }

  @Before
  public void setUp() throws Exception {
    // granted keeps the init response so a later test can complete a pending licence check with
    // it.
    GrantedLicence.grant(Functionality.SKIN_CARE, Functionality.SHADE_FINDER);
    SkuHandler.init(Configuration.ImageSource.URL);
    PerfectLib.setLocaleCode("en_US");
    server = new VendorServer();
    System.setProperty(InitDomainHandler.DOMAIN_PROPERTY, server.domain());
    granted = GrantedInit.grant(server.domain(), "SKIN_CARE", "SHADE_FINDER");
    configure("SV1");
    // The survey and setting URLs are {id} templates. With SV1 and ST1 configured, they resolve to
    // survey/SV1.json and setting/ST1.json, the files served below.
    String files = server.domain() + "/files/";
    server.setAppSetting(appSetting = new JSONObject().put("lastModified", 2)
        .put("baseURLs", new JSONObject().put("survey", files + "survey/{id}.json").put("setting", files + "setting/{id}.json")));
    // SURVEY is written with single quotes; parsing it with JSONObject and printing it again
    // yields standard double-quoted JSON.
    server.putFile("survey/SV1.json", new JSONObject(SURVEY).toString().getBytes("UTF-8"));
    putSetting("[101,102,103]");
    // Each row is a product id, a name and an optional linked id. Only 101 links to 104, which the
    // setting does not list, so 104 arrives only as 101's link.
    for (String[] p : new String[][] {{"101", "Serum", "104"}, {"102", "Eye cream"}, {"103", "Moisturiser"}, {"104", "Toner"}}) {
      String thumbnail = server.putFile(p[0] + ".png", p[0].getBytes());
      server.putSkinCareProduct(new JSONObject().put("productId", p[0]).put("lastModified", 5).put("thumbnail", thumbnail)
          .put("productLink", new JSONArray(p.length > 2 ? Collections.singletonList(p[2]) : Collections.emptyList()))
          .put("payload", new JSONObject().put("productName", p[1]).put("imageUrl", thumbnail).put("productId", p[0])));
    }
    // foundations F1 and F2 in the store, and their shade colours on the server
    SQLiteDatabase db = YMKDatabase.getWritableDatabase();
    JSONArray f1 = new JSONArray();
    // Each entry is a letter followed by a hex colour, giving SKUs F1a to F1g. F1a's E0AC8C equals
    // the face colour rgb(224,172,140) used in findShades.
    for (String shade : "a#E0AC8C b#E5B191 c#DBA787 d#E1AC88 e#DFAC90 f#E1AD88 g#BE8C6E".split(" ")) {
      f1.put(new JSONObject().put("skuGuid", "F1" + shade.charAt(0)).put("color", shade.substring(1)));
    }
    server.putShadeFinderProduct("F1", new JSONObject().put("shades", f1));
    server.putShadeFinderProduct("F2", new JSONObject().put("shades", new JSONArray().put(new JSONObject().put("skuGuid", "F2a").put("color", "#8D5524"))));
    for (String product : new String[] {"F1", "F2"}) {
      JSONObject sku = new JSONObject().put("guid", product).put("type", "foundation").put("name", product).put("lastModified", 1);
      JSONArray items = new JSONArray();
      // Both products get items a to g in the store, even though the server gives F2 a single
      // shade.
      for (char c = 'a'; c <= 'g'; ++c) items.put(new JSONObject().put("itemGUID", product + c).put("itemName", product + c));
      SkuDao.insert(db, new Gson().fromJson(sku.put("items", items).toString(), SkuData.class));
    }
  }

  @After
  public void tearDown() throws Exception {
    // clearAll must report done; otherwise the next test would start on leftover records.
    Probe<Object> clear = new Probe<>();
    handler.clearAll(clear);
    assertEquals("done", clear.await());
    SkuDao.deleteById(YMKDatabase.getWritableDatabase(), "F1");
    SkuDao.deleteById(YMKDatabase.getWritableDatabase(), "F2");
    SkuHandler.release();
    GrantedInit.reset();
    GrantedLicence.revoke();
    System.clearProperty(InitDomainHandler.DOMAIN_PROPERTY);
    server.close();
  }

  /**
   * The setting carries its allowed product ids as one string and points scriptPath at the served
   * RULES file; the sync tests below replace it to change the allowed list.
   */
  private void putSetting(String productIds) throws JSONException {
    server.putFile("setting/ST1.json", new JSONObject().put("productIds", productIds)
        .put("scriptPath", server.putFile("rules.js", RULES.getBytes())).toString().getBytes());
  }

  private static void configure(String surveyId) {
    PerfectLib.configuration = Configuration.builder().setApiKey("k").setSkinCareSurveyId(surveyId).setSkinCareSettingId("ST1").build();
  }

  private Probe<Object> sync(RecommendationType type) throws InterruptedException {
    // Waits for the job to finish but returns the whole probe, so callers can inspect progress as
    // well as the result.
    Probe<Object> probe = new Probe<>();
    handler.syncServer(type, probe);
    probe.await();
    return probe;
  }

  private Object recommend(Probe<Object> probe) throws InterruptedException {
    // Age spot 60 is above 50, so 101 hits. Dark circle 20 is not, so 102 does not. Answer 11 adds
    // 103. This gives the Serum and Moisturiser expected below.
    handler.getRecommendedProducts(RecommendationType.SKIN_CARE, new SkinCareRecommendationData(List.of(new SkinAnalysisData("age_spot", 60),
        new SkinAnalysisData("dark_circle", 20)), new SurveyAnswer(List.of("11"))), EXECUTOR, probe);
    return probe.await();
  }

  @SuppressWarnings("unchecked")
  private Object findShades(ShadeFinderDeltaE deltaE) throws InterruptedException {
    // A 40x40 black frame with a 20x20 block of rgb(224,172,140) at (10,10) serves as the skin.
    Bitmap frame = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
    frame.eraseColor(Color.BLACK);
    int[] face = new int[20 * 20];
    Arrays.fill(face, Color.rgb(224, 172, 140));
    frame.setPixels(face, 0, 20, 10, 10, 20, 20);
    Probe<ShadeFinderProductSet> probe = new Probe<>();
    handler.getRecommendedProducts(RecommendationType.SHADE_FINDER,
        new ShadeFinderRecommendationData(ShadeFinderData.match(frame), deltaE), null, probe);
    Object result = probe.await();
    // Turns each set into its best match's product guid followed by best, warmer, cooler, lighter
    // and darker, each as SKU guid and type, or "-" when absent. A failure is returned as it is.
    return result instanceof List ? ((List<ShadeFinderProductSet>) result).stream().map(set -> set.getBestMatch().getProductGuid()
        + Stream.of(set.getBestMatch(), set.getWarmer(), set.getCooler(), set.getLighter(), set.getDarker())
            .map(p -> p == null ? "-" : p.getSkuGuid() + " " + p.getType()).collect(Collectors.toList())).collect(Collectors.toList()) : result;
  }

  @Test
  public void shadeFinderFindsTheClosestShadeAndItsNeighboursFromTheFramesSkin() throws Exception {
    assertEquals("done", sync(RecommendationType.SHADE_FINDER).result.get());
    // Only F1 yields a set, with F1a as the exact colour match.
    assertEquals("[F1[F1a BEST_MATCH, F1d WARMER, F1e COOLER, F1b LIGHTER, F1c DARKER]]", findShades(ShadeFinderDeltaE.builder().build()).toString());
    // a narrower neighbourhood drops the warmer and cooler shades
    assertEquals("[F1[F1a BEST_MATCH, -, -, F1b LIGHTER, F1c DARKER]]", findShades(ShadeFinderDeltaE.builder().neighbor(2).build()).toString());
  }

  @Test
  public void skinCareSyncStoresTheSettingsProductsAndTheirLinks() throws Exception {
    Probe<Object> probe = sync(RecommendationType.SKIN_CARE);
    assertEquals("done", probe.result.get());
    // Progress is reported from exactly 0.0 up to exactly 1.0.
    assertEquals(0.0, probe.progress.get(0), 0);
    assertEquals(1.0, probe.progress.get(probe.progress.size() - 1), 0);
    // 104 is stored alongside the setting's three products, as 101's link. After the sync no skin
    // care thumbnail is left undownloaded.
    assertEquals("[101, 102, 103, 104]", SkinCareRecordDao.instance.queryAllIds(YMKDatabase.getReadableDatabase()).stream().sorted().collect(Collectors.toList()).toString());
    assertTrue(DownloadImageDao.instance.queryNotDownloadedUrls(YMKDatabase.getReadableDatabase(), DownloadImageDao.Type.SKIN_CARE_3).isEmpty());

    // a newer setting without 102 and 103 drops them; 104 stays as 101's link
    putSetting("[101]");
    // The app setting's lastModified rises from 2 to 3 so the next sync treats the setting as
    // newer.
    server.setAppSetting(appSetting.put("lastModified", 3));
    assertEquals("done", sync(RecommendationType.SKIN_CARE).result.get());
    assertEquals("[101, 104]", SkinCareRecordDao.instance.queryAllIds(YMKDatabase.getReadableDatabase()).stream().sorted().collect(Collectors.toList()).toString());
  }

  @Test
  public void surveyFormIsInTheConfiguredLanguage() throws Exception {
    sync(RecommendationType.SKIN_CARE);
    // Switching the locale after the sync still changes the form's language, so the language is
    // chosen when the form is fetched.
    PerfectLib.setLocaleCode("fr_FR");
    Probe<Object> probe = new Probe<>();
    handler.getSurveyForm(RecommendationType.SKIN_CARE, probe);
    SkinCareSurveyForm form = (SkinCareSurveyForm) probe.await();
    SkinCareSurveyForm.Question question = form.getQuestions().get(0);
    // The survey's CheckBox type comes back as CHECK_BOX, and the required flag and the option's
    // French title carry through.
    assertEquals("Votre peau/Fini/Soucis/CHECK_BOX/true/11 Sécheresse", form.getTitle() + "/" + form.getDoneButtonText() + "/" + question.getTitle()
        + "/" + question.getType() + "/" + question.isRequired() + "/" + question.getOptions().get(0).getId() + " " + question.getOptions().get(0).getTitle());
    // a language the survey lacks falls back to its default
    PerfectLib.setLocaleCode("de_DE");
    probe = new Probe<>();
    handler.getSurveyForm(RecommendationType.SKIN_CARE, probe);
    assertEquals("Your skin", ((SkinCareSurveyForm) probe.await()).getTitle());
  }

  @Test
  public void recommendsProductsFromSkinScoresAndAnswersThroughTheScript() throws Exception {
    sync(RecommendationType.SKIN_CARE);
    @SuppressWarnings("unchecked")
    List<SkinCareProduct> products = (List<SkinCareProduct>) recommend(new Probe<>());
    // Toner 104 appears nested under Serum as its linked product. The replace strips the empty
    // link lists of the other products.
    assertEquals("[Serum 101 [Toner 104], Moisturiser 103]", products.stream().map(p -> p.getProductName() + " " + p.getProductId() + " "
        + p.getProducts().stream().map(r -> r.getProductName() + " " + r.getProductId()).collect(Collectors.toList())).collect(Collectors.toList())
        .toString().replace(" []", ""));
  }

  @Test
  public void clearAllRemovesTheSkinCareAndShadeFinderData() throws Exception {
    sync(RecommendationType.SKIN_CARE);
    sync(RecommendationType.SHADE_FINDER);
    Probe<Object> probe = new Probe<>();
    handler.clearAll(probe);
    assertEquals("done", probe.await());
    assertTrue(SkinCareRecordDao.instance.queryAllIds(YMKDatabase.getReadableDatabase()).isEmpty());
    // Once clearAll has run, no survey setting is left, so recommend fails with
    // NoSurveySettingException and shade finding returns an empty list.
    assertTrue(recommend(new Probe<>()) instanceof NoSurveySettingException);
    assertEquals("[]", findShades(ShadeFinderDeltaE.builder().build()).toString());
  }

  @Test
  public void skinCareRefusesWithoutSurveyIdLicenceOrWhileSyncing() throws Exception {
    configure(null);
    // A null survey id makes the skin care sync fail with SkinCareRecommendationIdNotSetException.
    assertEquals("Doesn't have skin care survey ID.", ((SkinCareRecommendationIdNotSetException) sync(RecommendationType.SKIN_CARE).result.get()).getMessage());
    configure("SV1");
    // With only SHADE_FINDER enabled, a skin care recommendation is refused with the licence
    // message.
    PerfectLib.enabledFunctionalities = EnumSet.of(Functionality.SHADE_FINDER);
    assertEquals("Doesn't have a valid license.", ((UnsupportedOperationException) recommend(new Probe<>())).getMessage());
    PerfectLib.enabledFunctionalities = EnumSet.of(Functionality.SKIN_CARE);

    // the licence check is still out, so the sync waits; clearing meanwhile is refused
    SettableFuture<InitResponse> licence = GrantedInit.pending();
    Probe<Object> syncing = new Probe<>();
    handler.syncServer(RecommendationType.SKIN_CARE, syncing);
    Probe<Object> clear = new Probe<>();
    handler.clearAll(clear);
    assertTrue(clear.await() instanceof SurveySyncingException);
    licence.set(granted);
    assertEquals("done", syncing.await());
  }
}
