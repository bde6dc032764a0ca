/*
 * Holds one label template, meaning its size in millimetres, its printer settings, its background
 * and its element list, and moves it to and from JSON files and Java-serialized binary files.
 * Width and height are kept in millimetres and turned into printer dots through the dpi value by
 * mmToDots and dotsToMm. Elements live in an ElementManager that also tracks the selected element;
 * the add, remove and duplicate methods delegate to it. Most setters also move updateTime forward.
 * fromJson and toJsonObject mirror each other for the fields they share. Binary loading accepts
 * only classes from this package, java.lang and java.util.
 */
package com.example.Tobaccoprinter.model;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标签模板类，表示一个完整的打印标签模板
 * 包含标签尺寸、打印设置和元素集合
 */
public class LabelTemplate implements Serializable {
    /**
     * Binary template files record this value, so changing it makes loadFromBinaryFile reject
     * files written before the change with an InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private static final String TAG = "LabelTemplate";

    // === 基础模板属性 ===
    private float widthMm = 50.0f;
    /**
     * The size stays in millimetres, 50 by 30 unless set otherwise, and becomes dots only when
     * mmToDots is called with the current dpi.
     */
    private float heightMm = 30.0f;

    /**
     * Both unit conversions use this value, so a dpi of zero makes dotsToMm return infinity or
     * NaN.
     */
    private int dpi = 200;
    private float density = 1.0f;
    /**
     * fromJson sends this value through setPrintDirection, which resets any angle other than 0,
     * 90, 180 or 270 to 0. copy assigns the field directly.
     */
    private int printDirection = 0; // Degrees: 0, 90, 180, 270

    private String printDensityLevel = "自动"; // 打印浓度级别
    private float spacingLength = 3.0f; // 标签间隙
    private String paperType = "不干胶"; // 纸张类型

    private int backgroundColor = Color.WHITE;
    /**
     * Being transient, the bitmap is dropped by binary saves. JSON keeps it as Base64 under
     * "background", and backgroundImagePath survives both formats.
     */
    private transient Bitmap backgroundImage = null; // 背景图片，不持久化
    private String backgroundImagePath = null; // 背景图片路径

    private float marginLeftMm = 0;
    private float marginTopMm = 0;
    private float marginRightMm = 0;
    private float marginBottomMm = 0;

    // === 扩展属性 ===

    private int gapType = 3;

    private String orientation = "portrait";
    private int defaultDrawColor = Color.BLACK;
    private boolean mirrorMode = false;
    private int printOrientationAngle = 90;
    private int printHorOffset = 1;
    private int printVerOffset = 1;
    private int printDarkness = 5;
    private int printSpeed = 0;

    /**
     * The value is boxed to an Integer, which is a java.lang type, so isTemplateClass lets it
     * through when a binary file is read back.
     */
    private Object dataSheet = 0;

    private int borderScale = 1;
    private String tailDirection = "0";

    private BackgroundInfo templateBackgroundInfo = new BackgroundInfo();

    // Metadata
    private String category = "价格标签";
    /**
     * The metadata, source and schema fields from here on are neither read by fromJson nor written
     * by toJsonObject, so only binary serialization carries them.
     */
    private List<String> tags = new ArrayList<>();
    private String authorId = "user_john_doe";
    private String authorName = "张三";
    private String ownerId = "user_john_doe";
    private boolean isPublic = false;
    private List<ShareInfo> sharedWith = new ArrayList<>();

    // Source Info
    private String origin = "local_creation";
    private String sourceServerUrl = "https://templates.example.com/api";

    // Data Schema
    private Map<String, DataSchemaEntry> dataSchemaFields = new HashMap<>();

    // 模板基础信息
    private String templateCode;
    private String templateName;
    private String description;
    /**
     * The constructor sets both times to the same instant. Most mutators then replace updateTime
     * with the current time.
     */
    private Date createTime;
    private Date updateTime;

    // 元素管理器 (内部管理模板中的所有元素)
    private final ElementManager elementManager;

    /**
     * setCategoryPath and setLocalPath bump updateTime, while serverId and localVersion are only
     * written by copy.
     */
    private String categoryPath; // 模板分类路径
    private String serverId; // 服务器模板ID
    private String localVersion; // 本地版本
    private String serverVersion; // 服务器版本

    private String checksum; // 校验和

    private String previewImageUrl; // 预览图URL
    private String localPath; // 本地保存路径
    private Date serverCreatedAt; // 服务器创建时间
    private Date serverUpdatedAt; // 服务器更新时间

    /**
     * Nested classes are named with this class's package prefix, so binary loading accepts them as
     * fields inside a template.
     */
    public static class DataSchemaEntry implements Serializable {
        public String type = "string";
        public String label = "示例字段";
        public String example = "示例值";
    }

    /**
     * The defaults here are only initial values. Nothing in this class reads them.
     */
    public static class BackgroundInfo implements Serializable {
        public String src = "resource://backgrounds/retail_bg.png";
        public String sourceType = "libraryId";
        public double opacity = 0.15;
        public String fit = "contain";
        public Alignment align = new Alignment();

        public static class Alignment implements Serializable {
            public String horizontal = "center";
            public String vertical = "middle";
        }
    }

    public static class ShareInfo implements Serializable {
        public String type = "user";
        public String id = "user_jane_smith";
        public String name = "李四";
        public String permission = "view";
    }

    /**
     * This adds binding and value fields to the base type, label and example fields, and stays
     * serializable through its parent.
     */
    public static class ExtendedDataSchemaEntry extends DataSchemaEntry { // Inherits type, label, example
        public String bindSource;
        public String placeholder;
        public String value;
    }

    /**
     * 构造方法，初始化默认属性
     */
    public LabelTemplate() {
        // Each new template gets a time-based code, a default name and a fresh element manager.
        // The JSON and copy paths then overwrite most of this.
        this.templateCode = generateTemplateCode();
        this.templateName = "新建模板";
        this.description = "";
        this.createTime = new Date();
        this.updateTime = this.createTime;
        this.elementManager = new ElementManager();
        this.origin = "user_created";
        this.categoryPath = "MyTemplates"; // Default category path
        this.serverVersion = null;
        this.previewImageUrl = null;
        this.localPath = null;
    }

    /**
     * 构造方法
     * 
     * @param widthMm  标签宽度(mm)
     * @param heightMm 标签高度(mm)
     */
    public LabelTemplate(float widthMm, float heightMm) {
        // Chaining to the no-argument constructor first means the code, times and manager are set
        // before the size replaces the 50 by 30 defaults.
        this();
        this.widthMm = widthMm;
        this.heightMm = heightMm;
    }

    /**
     * 添加元素到模板
     * 
     * @param element 要添加的元素
     */
    public void addElement(LabelElement element) {
        // Every element added through this method marks the template as modified.
        elementManager.addElement(element);
        this.updateTime = new Date();
    }

    /**
     * 将毫米转换为点数
     * 
     * @param mm 毫米数
     * @return 点数
     */
    public float mmToDots(float mm) {
        // Dots equal millimetres times dots per inch divided by 25.4 millimetres per inch, so 50
        // mm at 200 dpi gives 50 × 200 / 25.4 ≈ 393.7 dots.
        return mm * dpi / 25.4f;
    }

    /**
     * 将点数转换为毫米
     * 
     * @param dots 点数
     * @return 毫米数
     */
    public float dotsToMm(float dots) {
        // This is the inverse of mmToDots, so 393.7 dots at 200 dpi gives back about 50 mm.
        return (dots * 25.4f) / dpi;
    }

    /**
     * 获取所有元素
     * 
     * @return 元素列表
     */
    public List<LabelElement> getElements() {
        // The list comes straight from the manager. removeElement and toJsonObject both iterate
        // it.
        return elementManager.getElementList();
    }

    /**
     * 获取元素数量
     * 
     * @return 元素数量
     */
    public int getElementCount() {
        return elementManager.getElementCount();
    }

    /**
     * 获取标签高度(mm)
     * 
     * @return 标签高度mm
     */
    public float getHeightMm() {
        return heightMm;
    }

    /**
     * 获取当前选中的元素
     * 
     * @return 选中元素，可能为null
     */
    @Nullable
    public LabelElement getSelectedElement() {
        // The manager keeps the selection, and duplicateSelectedElement and insertElementQuietly
        // act on that same state.
        return elementManager.getSelectedElement();
    }

    /**
     * 获取标签宽度(mm)
     * 
     * @return 标签宽度mm
     */
    public float getWidthMm() {
        return widthMm;
    }

    /**
     * 从JSON对象创建模板
     * 
     * @param json 包含模板属性的JSON对象
     * @return 模板对象
     * @throws JSONException 如果JSON格式不正确
     */
    public static LabelTemplate fromJson(JSONObject json) throws JSONException {
        // Builds a template from JSON, falling back to a default for every missing key. Each
        // element is parsed on its own, so an element that fails is logged and skipped without
        // stopping the load. Only the first 200 characters are logged, to keep large Base64
        // backgrounds out of the log.
        Log.d(TAG, "fromJson - START - JSON: "
                + json.toString().substring(0, Math.min(json.toString().length(), 200))); // Log first 200 chars
        // The size is read first because the two-argument constructor needs it.
        float w = (float) json.optDouble("widthMm", 50.0);
        float h = (float) json.optDouble("heightMm", 30.0);
        LabelTemplate template = new LabelTemplate(w, h);

        // 基础信息
        template.setTemplateName(json.optString("templateName", "未命名模板"));
        // Java evaluates the fallback argument first, so a fresh code is generated even when the
        // key is present, and then it is discarded.
        template.templateCode = json.optString("templateCode", template.generateTemplateCode());
        template.description = json.optString("description", "");
        template.updateTime = new Date();

        // === 核心打印参数 ===
        template.dpi = json.optInt("dpi", 200);
        template.updateTime = new Date();
        template.density = (float) json.optDouble("density", 1.0);
        template.updateTime = new Date();
        // This goes through the validating setter, so an input of 45 is stored as 0 and a warning
        // is logged.
        template.setPrintDirection(json.optInt("printDirection", 0));

        // === 扩展打印参数 ===
        String printDensityLevelStr = json.optString("printDensityLevel", "自动");
        // With a non-null default, optString does not return null, so this check only guards the
        // fallback.
        template.printDensityLevel = printDensityLevelStr != null ? printDensityLevelStr : "自动";
        template.updateTime = new Date();
        template.spacingLength = (float) json.optDouble("spacingLength", 3.0);
        template.updateTime = new Date();
        String paperTypeStr = json.optString("paperType", "不干胶");
        template.paperType = paperTypeStr != null ? paperTypeStr : "不干胶";
        template.updateTime = new Date();

        // === 背景设置 ===
        String bgColorStr = json.optString("backgroundColor");
        // Color.parseColor throws IllegalArgumentException for text it cannot parse, such as
        // "blue2". That case and a missing key both fall back to white.
        if (bgColorStr != null && !bgColorStr.isEmpty()) {
            try {
                template.setBackgroundColor(Color.parseColor(bgColorStr));
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "Invalid backgroundColor format in JSON: " + bgColorStr);
                template.setBackgroundColor(Color.WHITE);
            }
        } else {
            template.setBackgroundColor(Color.WHITE);
        }

        // Passing null as the fallback keeps a missing key as null. toJsonObject writes a null
        // path as "", so a saved null comes back as an empty string.
        template.backgroundImagePath = json.optString("backgroundImagePath", null);

        // 处理Base64编码的背景图片
        String base64Background = json.optString("background", "");
        // The Base64 text is decoded to bytes and then to a bitmap. A null bitmap from bad image
        // data only logs a warning, and other failures are caught, so the template still loads
        // without a background.
        if (!base64Background.isEmpty()) {
            try {
                byte[] imageBytes = android.util.Base64.decode(base64Background, android.util.Base64.DEFAULT);
                Bitmap decodedBitmap = android.graphics.BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                if (decodedBitmap != null) {
                    template.backgroundImage = decodedBitmap;
                    Log.d(TAG, "fromJson: 成功从Base64解码背景图片，尺寸: " +
                            decodedBitmap.getWidth() + "x" + decodedBitmap.getHeight());
                } else {
                    Log.w(TAG, "fromJson: Base64解码失败，无法创建背景图片");
                }
            } catch (Exception e) {
                Log.e(TAG, "fromJson: 处理Base64背景图片时出错", e);
            }
        }

        // 时间戳
        template.createTime = new Date(json.optLong("createTime", System.currentTimeMillis()));
        template.updateTime = new Date(json.optLong("updateTime", System.currentTimeMillis()));

        // 来源与分类信息
        template.origin = json.optString("origin", "user_created");
        template.setCategoryPath(json.optString("categoryPath", "MyTemplates"));
        // toJsonObject leaves this key out when the version is null or empty, and the null
        // fallback here restores null in that case.
        template.serverVersion = json.optString("serverVersion", null);
        template.previewImageUrl = json.optString("previewImageUrl", null);
        template.updateTime = new Date();
        template.setLocalPath(json.optString("localPath", null));
        Log.d(TAG, "fromJson - Parsed metadata: Origin=" + template.origin +
                ", CategoryPath=" + template.categoryPath +
                ", ServerVersion=" + template.serverVersion);

        // 加载元素
        JSONArray elementsArray = json.optJSONArray("elements");
        // Elements are added through the manager directly rather than addElement, though
        // updateTime is still bumped for each one.
        if (elementsArray != null) {
            Log.d(TAG, "fromJson - Loading " + elementsArray.length() + " elements.");
            for (int i = 0; i < elementsArray.length(); i++) {
                // This call sits outside the per-element try, so an entry that is not a JSON
                // object throws a JSONException out of fromJson.
                JSONObject elementObj = elementsArray.getJSONObject(i);
                LabelElement element = null;
                try {
                    // The element kind comes from "type", or from "layerClass" when "type" is
                    // missing. A type with no matching branch leaves element null and is logged
                    // below.
                    ElementType type = ElementType.fromString(elementObj.optString("type",
                            elementObj.optString("layerClass")));
                    if (type == ElementType.TEXT)
                        element = TextElement.fromJsonObject(elementObj, "默认文本");
                    else if (type == ElementType.BARCODE)
                        element = BarcodeElement.fromJsonObject(elementObj);
                    else if (type == ElementType.QRCODE)
                        element = QRCodeElement.fromJsonObject(elementObj);
                    else if (type == ElementType.IMAGE)
                        element = ImageElement.fromJsonObject(elementObj);
                    else if (type == ElementType.SHAPE)
                        element = ShapeElement.fromJsonObject(elementObj);
                    else if (type == ElementType.TABLE)
                        element = TableElement.fromJsonObject(elementObj);
                    else if (type == ElementType.LOGO)
                        element = LogoElement.fromJsonObject(elementObj);
                    if (element != null) {
                        template.elementManager.addElement(element);
                        template.updateTime = new Date();
                    } else {
                        Log.w(TAG, "fromJson - Could not create element from JSON or unknown type: "
                                + elementObj.toString());
                    }
                } catch (Exception e) {
                    // Catching per element keeps one malformed element from discarding the ones
                    // after it.
                    Log.e(TAG, "fromJson - Error parsing element from JSON: " + elementObj.toString(), e);
                }
            }
        } else {
            Log.d(TAG, "fromJson - No 'elements' array found in JSON or it's empty.");
        }

        Log.d(TAG,
                "fromJson - END - Template fully parsed. Element count: " + template.getElementCount());
        return template;
    }

    /**
     * 复制模板
     * 
     * @return 模板副本
     */
    @NonNull
    public LabelTemplate copy() {
        // The duplicate starts from a new template of the same size and then takes the listed
        // fields. Fields not assigned here keep a new template's defaults, and the bitmap is not
        // carried over, only its path.
        LabelTemplate copy = new LabelTemplate(widthMm, heightMm);
        copy.templateCode = templateCode;
        // The copy keeps the original templateCode and gets a suffix on its name. A null name
        // becomes a fixed default name.
        copy.templateName = templateName != null ? templateName + " 副本" : "副本模板";
        copy.description = description;
        // Cloning the Date means a later change to one template's createTime object does not
        // affect the other.
        copy.createTime = createTime != null ? (Date) createTime.clone() : new Date();
        copy.updateTime = new Date();
        copy.dpi = dpi;
        copy.density = density;
        copy.printDirection = printDirection;
        copy.printDensityLevel = printDensityLevel;
        copy.spacingLength = spacingLength;
        copy.paperType = paperType;
        copy.backgroundColor = backgroundColor;
        copy.backgroundImagePath = backgroundImagePath;
        copy.marginLeftMm = marginLeftMm;
        copy.marginTopMm = marginTopMm;
        copy.marginRightMm = marginRightMm;
        copy.marginBottomMm = marginBottomMm;
        // Each element is copied through element.copy(), so changing an element in the copy does
        // not reach the source template.
        if (elementManager != null && elementManager.getElementList() != null) {
            for (LabelElement element : elementManager.getElementList()) {
                copy.elementManager.addElement(element.copy());
            }
        }
        copy.origin = origin;
        copy.setCategoryPath(categoryPath);
        copy.serverVersion = serverVersion;
        copy.previewImageUrl = previewImageUrl;
        copy.updateTime = new Date();
        copy.setLocalPath(localPath);
        copy.serverId = serverId;
        copy.localVersion = localVersion;
        copy.gapType = gapType;
        copy.orientation = orientation;
        copy.defaultDrawColor = defaultDrawColor;
        copy.mirrorMode = mirrorMode;
        copy.printOrientationAngle = printOrientationAngle;
        return copy;
    }

    /**
     * 从二进制文件加载模板
     * 
     * @param file 模板文件
     * @return 加载的模板
     * @throws IOException            如果读取文件出错
     * @throws ClassNotFoundException 如果类不存在
     */
    @NonNull
    public static LabelTemplate loadFromBinaryFile(File file) throws IOException, ClassNotFoundException {
        // Reads one serialized LabelTemplate. The subclassed stream checks every class descriptor
        // before resolving it, so a stream naming any other class fails with InvalidClassException
        // before that class is loaded.
        try (FileInputStream fis = new FileInputStream(file);
                ObjectInputStream ois = new ObjectInputStream(fis) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc)
                            throws IOException, ClassNotFoundException {
                        // resolveClass runs for each class descriptor in the stream, including
                        // nested field types and array types.
                        if (!isTemplateClass(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "不支持的模板数据类型");
                        }
                        return super.resolveClass(desc);
                    }
                }) {

            // The cast assumes the root object is a LabelTemplate. Any other root from an allowed
            // package throws ClassCastException here.
            LabelTemplate template = (LabelTemplate) ois.readObject();

            Log.d(TAG, "从文件加载模板: " + file.getAbsolutePath());
            return template;

        } catch (IOException | ClassNotFoundException e) {
            Log.e(TAG, "加载模板失败: " + e.getMessage());
            throw e;
        }
    }

    /**
     * 判断类名是否属于模板二进制文件中可出现的类型
     */
    private static boolean isTemplateClass(String className) {
        // Serialized names arrive in JVM descriptor form. For example, "[[I" becomes "I" after the
        // brackets are stripped and is accepted as a primitive array. "[Ljava.util.Date;" becomes
        // "Ljava.util.Date;" and then "java.util.Date", which passes the java.util check.
        String name = className;
        while (name.startsWith("[")) {
            name = name.substring(1);
        }
        // After the brackets are removed, a one-character name can only be a primitive type code
        // such as I, F or B.
        if (name.length() == 1) {
            return true; // 基本类型数组
        }
        // Only array element names are wrapped in L and ;, so plain class names skip this step.
        if (name.startsWith("L") && name.endsWith(";")) {
            name = name.substring(1, name.length() - 1);
        }
        String ownName = LabelTemplate.class.getName();
        // Keeping the trailing dot limits the match to this package and its subpackages, for
        // example "com.example.Tobaccoprinter.model.".
        String ownPackage = ownName.substring(0, ownName.lastIndexOf('.') + 1);
        return name.startsWith(ownPackage) || name.startsWith("java.lang.") || name.startsWith("java.util.");
    }

    /**
     * 从JSON文件加载模板
     * 
     * @param file JSON格式的模板文件
     * @return 加载的模板
     * @throws IOException   如果读取文件出错
     * @throws JSONException 如果JSON格式不正确
     */
    @NonNull
    public static LabelTemplate loadFromJsonFile(File file) throws IOException, JSONException {
        // A missing file is reported as an IOException with its path, rather than the
        // FileNotFoundException that FileReader would throw.
        if (!file.exists()) {
            throw new IOException("模板文件不存在: " + file.getAbsolutePath());
        }

        StringBuilder jsonContent = new StringBuilder();

        // 读取文件内容
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            // readLine strips line endings, and the lines are joined without them. JSON does not
            // need them, since a string value cannot hold a raw line break.
            while ((line = reader.readLine()) != null) {
                jsonContent.append(line);
            }
        }
        String jsonStr = jsonContent.toString();
        Log.d(TAG, "从JSON文件加载模板: " + file.getAbsolutePath());
        Log.d(TAG, "JSON内容预览: " + jsonStr.substring(0, Math.min(jsonStr.length(), 200)) + "...");

        // 解析JSON
        JSONObject json = new JSONObject(jsonStr);
        // Parsing is left to fromJson, so loading from a file applies the same defaults and
        // element handling.
        return fromJson(json);
    }

    /**
     * 从模板中移除元素
     * 
     * @param element 要移除的元素
     * @return 是否成功移除
     */
    public boolean removeElement(LabelElement element) {
        // 检查元素是否在模板中
        boolean elementExists = false;
        // Presence is checked by comparing ids, so an equal-id element that is a different object
        // still counts as present and is handed to the manager.
        for (LabelElement e : getElements()) {
            if (e.getId().equals(element.getId())) {
                elementExists = true;
                break;
            }
        }
        if (!elementExists) {
            Log.e(TAG, "removeElement: 元素不在模板中, ID=" + element.getId());
            return false;
        }
        // This line is only reached when some element in the list has the same id. A missing
        // element returns false without changing updateTime.
        elementManager.removeElement(element);
        this.updateTime = new Date();
        Log.d(TAG, "removeElement: 元素已删除 - ID=" + element.getId() + ", 类型=" + element.getType());
        return true;
    }

    /**
     * 将模板保存到二进制文件
     * 
     * @param file 目标文件
     * @throws IOException 如果写入文件出错
     */
    public void saveToBinaryFile(File file) throws IOException {
        // The stream opens before the write, so a failed open leaves the template unchanged. Any
        // IOException is logged and rethrown.
        try (FileOutputStream fos = new FileOutputStream(file);
                ObjectOutputStream oos = new ObjectOutputStream(fos)) {
            // updateTime is set before writeObject so that the saved file records this save time.
            this.updateTime = new Date(); // 更新修改时间
            oos.writeObject(this);
            Log.d(TAG, "模板保存到文件: " + file.getAbsolutePath());
        } catch (IOException e) {
            Log.e(TAG, "保存模板失败: " + e.getMessage());
            throw e;
        }
    }

    /**
     * 保存模板为JSON文件
     * 
     * @param file JSON格式的模板文件
     * @throws IOException   如果写入文件出错
     * @throws JSONException 如果JSON转换出错
     */
    public void saveToJsonFile(File file) throws IOException, JSONException {
        try {
            // updateTime is set before the object is built so the JSON carries the save time.
            // Failures from building or writing are logged and rethrown.
            this.updateTime = new Date(); // 更新修改时间
            JSONObject json = toJsonObject();
            try (FileOutputStream fos = new FileOutputStream(file);
                    OutputStreamWriter writer = new OutputStreamWriter(fos, "UTF-8")) {
                // Indenting by two spaces is only for readability. loadFromJsonFile joins the
                // lines again before parsing.
                writer.write(json.toString(2)); // 使用缩进格式化JSON
                writer.flush();
            }
            Log.d(TAG, "模板已保存为JSON文件: " + file.getAbsolutePath());
        } catch (IOException | JSONException e) {
            Log.e(TAG, "保存JSON模板失败: " + e.getMessage());
            throw e;
        }
    }

    /**
     * 通过元素管理器选中元素，不更新修改时间
     * 
     * @param element 目标元素
     */
    public void insertElementQuietly(LabelElement element) {
        // This only sets the manager's selection. It does not add the element or change
        // updateTime.
        elementManager.selectElement(element);
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        // JSON keeps only the RGB part of this value, so any alpha is lost on a JSON round trip.
        this.updateTime = new Date();
    }

    /**
     * 设置背景图片
     * 
     * @param bitmap 背景图片
     * @param path   背景图片路径
     */
    public void setBackgroundImage(@Nullable Bitmap bitmap, @Nullable String path) {
        // The bitmap and path are stored separately. Binary saves keep only the path, while JSON
        // saves store the bitmap as Base64 and the path.
        this.backgroundImage = bitmap;
        this.backgroundImagePath = path; // 保存图片路径
        this.updateTime = new Date();
    }

    public void setCategoryPath(String categoryPath) {
        this.categoryPath = categoryPath;
        this.updateTime = new Date();
    }

    /**
     * Only the millimetre size changes. This method does not move or resize elements.
     */
    public void setSize(float widthMm, float heightMm) {
        this.widthMm = widthMm;
        this.heightMm = heightMm;
        this.updateTime = new Date();
    }

    public void setLocalPath(@Nullable String localPath) {
        this.localPath = localPath;
        this.updateTime = new Date();
    }

    /**
     * 设置模板来源
     * 
     * @param origin 模板来源类型
     */
    public void setOrigin(String origin) {
        // Unlike most setters, this one leaves updateTime unchanged, as setTemplateCode does.
        this.origin = origin;
    }

    /**
     * 设置打印方向
     * 
     * @param printDirection 打印方向(0, 90, 180, 270度)
     */
    public void setPrintDirection(int printDirection) {
        // 验证角度的合法性
        if (printDirection == 0 || printDirection == 90 ||
                printDirection == 180 || printDirection == 270) {
            // Only a valid angle moves updateTime forward.
            this.printDirection = printDirection;
            this.updateTime = new Date();
        } else {
            Log.w(TAG, "Invalid print direction: " + printDirection + ", using default 0");
            // An invalid angle still overwrites the current value with 0, so a template set to 90
            // becomes 0 after a call with 45.
            this.printDirection = 0;
        }
    }

    /**
     * 设置模板编码
     * 
     * @param templateCode 编码
     */
    public void setTemplateCode(String templateCode) {
        this.templateCode = templateCode;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
        this.updateTime = new Date();
    }

    /**
     * 将模板转换为JSON对象
     * 
     * @return JSON对象
     * @throws JSONException 如果JSON转换出现错误
     */
    public JSONObject toJsonObject() throws JSONException {
        // Writes every field that fromJson reads, under the same keys, replacing nulls with the
        // same defaults fromJson would use.
        JSONObject json = new JSONObject();

        // 基础信息
        json.put("templateName", this.templateName != null ? this.templateName : "未命名模板");
        // A template without a code gets a new time-based one in its output, though the field
        // itself stays null.
        json.put("templateCode", this.templateCode != null ? this.templateCode : generateTemplateCode());
        json.put("widthMm", this.widthMm);
        json.put("heightMm", this.heightMm);
        // Times are stored as epoch milliseconds, which fromJson turns back into Date objects.
        json.put("createTime", this.createTime != null ? this.createTime.getTime() : System.currentTimeMillis());
        json.put("updateTime", this.updateTime != null ? this.updateTime.getTime() : System.currentTimeMillis());
        json.put("description", this.description != null ? this.description : "");

        // === 核心打印参数 ===
        json.put("dpi", this.dpi);
        json.put("density", this.density);
        json.put("printDirection", this.printDirection);

        // === 扩展打印参数 ===
        json.put("printDensityLevel", this.printDensityLevel != null ? this.printDensityLevel : "自动");
        json.put("spacingLength", this.spacingLength);
        json.put("paperType", this.paperType != null ? this.paperType : "不干胶");

        // === 背景设置 ===
        json.put("backgroundColor", String.format("#%06X", (0xFFFFFF & this.backgroundColor)));
        // The colour written above masks off alpha and pads to six hex digits, so white
        // (0xFFFFFFFF) becomes "#FFFFFF" and opaque red becomes "#FF0000". A null image path is
        // written as an empty string.
        json.put("backgroundImagePath", this.backgroundImagePath != null ? this.backgroundImagePath : "");

        // 将背景图片转换为Base64并保存到JSON中
        if (this.backgroundImage != null && !this.backgroundImage.isRecycled()) {
            try {
                java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
                // Compressing as PNG keeps the pixels exactly, and the quality value of 100 does
                // not matter for PNG. A recycled bitmap is skipped above because compressing it
                // would fail.
                this.backgroundImage.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, baos);
                byte[] imageBytes = baos.toByteArray();
                String base64Image = android.util.Base64.encodeToString(imageBytes, android.util.Base64.DEFAULT);
                json.put("background", base64Image);
                Log.d(TAG, "toJson: 背景图片已转换为Base64，大小: " + imageBytes.length + " 字节");
            } catch (Exception e) {
                Log.e(TAG, "toJson: 转换背景图片为Base64失败", e);
                json.put("background", "");
            }
        } else {
            json.put("background", "");
        }

        // 来源与分类信息
        json.put("origin", this.origin != null ? this.origin : "user_created");
        json.put("categoryPath", this.categoryPath != null ? this.categoryPath : "MyTemplates");
        // When the version is null or empty, the key is left out so that fromJson reads it back as
        // null.
        if (this.serverVersion != null && !this.serverVersion.isEmpty()) {
            json.put("serverVersion", this.serverVersion);
        }
        json.put("previewImageUrl", this.previewImageUrl != null ? this.previewImageUrl : "");
        json.put("localPath", this.localPath != null ? this.localPath : "");

        // 保存元素
        JSONArray elementsArray = new JSONArray();
        if (this.elementManager != null) {
            for (LabelElement element : this.elementManager.getElementList()) {
                try {
                    // An element that fails to serialize is logged and left out, so the saved file
                    // can hold fewer elements than the template.
                    elementsArray.put(element.toJsonObject());
                } catch (Exception e) {
                    Log.e(TAG, "创建元素JSON时出错: " + e.getMessage(), e);
                }
            }
        }
        json.put("elements", elementsArray);
        return json;
    }

    /**
     * 创建条码元素(不加入模板)
     */
    public BarcodeElement createBarcodeElement(float x, float y, String content) {
        // At 200 dpi the default barcode is about 236.2 by 118.1 dots. The coordinates are passed
        // through as given.
        float width = mmToDots(30); // 默认30mm宽
        float height = mmToDots(15); // 默认15mm高
        return new BarcodeElement(x, y, width, height, content);
    }

    /**
     * 创建二维码元素(不加入模板)
     */
    public QRCodeElement createQrCodeElement(float x, float y, String content) {
        // The QR code is square, with each side about 157.5 dots at 200 dpi.
        float size = mmToDots(20); // 默认20mm宽高
        return new QRCodeElement(x, y, size, size, content);
    }

    /**
     * 创建文本元素(不加入模板)
     */
    public TextElement createTextElement(float x, float y, String text) {
        // The default text box is 15 by 8 mm, about 118.1 by 63.0 dots at 200 dpi.
        float defaultWidth = mmToDots(15); // 默认宽度15mm
        float defaultHeight = mmToDots(8); // 默认高度8mm
        return new TextElement(x, y, defaultWidth, defaultHeight, text);
    }

    /**
     * 复制当前选中的元素，返回非空时更新修改时间
     * 
     * @return 复制出的元素，未选中时为null
     */
    @Nullable
    public LabelElement duplicateSelectedElement() {
        // The manager copies the selected element and returns null when nothing is selected.
        // updateTime changes only when a copy is returned.
        LabelElement copy = elementManager.duplicateSelectedElement();
        if (copy != null) {
            this.updateTime = new Date();
        }
        return copy;
    }

    /**
     * 生成模板编码
     * 
     * @return 生成的模板编码
     */
    public final String generateTemplateCode() {
        // Codes come from the millisecond clock, so two calls in the same millisecond return the
        // same code.
        return "template_" + System.currentTimeMillis();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * 获取背景图片
     * 
     * @return 背景图片，可能为null
     */
    @Nullable
    public Bitmap getBackgroundImage() {
        return backgroundImage;
    }

    /**
     * 获取分类路径
     * 
     * @return 分类路径
     */
    public String getCategoryPath() {
        return categoryPath;
    }

    /**
     * 获取本地保存路径
     * 
     * @return 本地保存路径
     */
    @Nullable
    public String getLocalPath() {
        return localPath;
    }

    /**
     * 获取模板来源
     * 
     * @return 模板来源类型
     */
    public String getOrigin() {
        return origin;
    }

    public String getPaperType() {
        return paperType;
    }

    public void setPaperType(String paperType) {
        this.paperType = paperType;
        // This setter bumps updateTime, while the constructor and fromJson assign the field
        // directly.
        this.updateTime = new Date();
    }

    /**
     * 获取预览图URL
     * 
     * @return 预览图URL
     */
    @Nullable
    public String getPreviewImageUrl() {
        return previewImageUrl;
    }

    public String getPrintDensityLevel() {
        return printDensityLevel;
    }

    /**
     * 获取打印方向
     * 
     * @return 打印方向
     */
    public int getPrintDirection() {
        return printDirection;
    }

    @Override
    @NonNull
    public String toString() {
        // The summary shows the code, name, millimetre size, direction and element count, with the
        // count read from the manager.
        return "LabelTemplate{" +
                "code='" + templateCode + '\'' +
                ", name='" + templateName + '\'' +
                ", size=" + widthMm + "×" + heightMm + "mm" +
                ", printDirection=" + printDirection + "°" +
                ", elements=" + elementManager.getElementCount() +
                '}';
    }

    /**
     * 获取服务器版本
     * 
     * @return 服务器版本号
     */
    public String getServerVersion() {
        return serverVersion;
    }

    /**
     * 获取间隙长度(spacingLength)
     * 
     * @return 间隙长度
     */
    public float getSpacingLength() {
        return spacingLength;
    }

    /**
     * 获取模板编码
     * 
     * @return 编码
     */
    public String getTemplateCode() {
        return templateCode;
    }

    /**
     * 获取模板名称
     * 
     * @return 名称
     */
    public String getTemplateName() {
        return templateName;
    }
}
