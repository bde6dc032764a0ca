package com.normefen.LeYinPrint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.FrameLayout;
import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TemplateEmpty extends Activity {
    public FrameLayout canvasLayout;
    public PrintHelper printHelper;
    public int scale = 1;
    public int offsetX = 0;
    public int centerX = 0;
    public int maxWidth = 0;
    public int maxHeight = 0;
    public int canvasHeight = 0;
    public int backgroundHeight = 0;
    public int baseUnit = 0;
    public int backgroundLeft = 0;
    public int backgroundTop = 0;
    public int landscape = 0;
    public int copies = 1;
    public int nextViewId = 0;
    public String filePath = "";
    public int counter = 0;

    public final boolean loadTemplate(File atesterfile) {
        DocumentBuilderFactory xfactory = DocumentBuilderFactory.newInstance();
        Exception e;
        try {
            Document xdoc = xfactory.newDocumentBuilder().parse(atesterfile);
            Element dele = xdoc.getDocumentElement();
            NodeList xfiles = dele.getElementsByTagName("fileversion");
            if (xfiles != null) {
                classpublic.a(xfiles.item(0).getFirstChild().getNodeValue(), classpublic.c(this));
            }
            NodeList xtemplate = dele.getElementsByTagName("template");
            if (xtemplate != null) {
                int xtp = Integer.parseInt(xtemplate.item(0).getFirstChild().getNodeValue());
                if (xtp != 0) {
                    String sTN;
                    switch (xtp) {
                        case 2:
                            sTN = "普通小票";
                            break;
                        case 3:
                            sTN = "普通标签";
                            break;
                        default:
                            sTN = String.valueOf(xtp);
                            break;
                    }
                    AlertDialog.Builder mdialog = new AlertDialog.Builder(this);
                    mdialog.setMessage("对不起，该文件是【" + sTN + "】模板，不能加载到当前模板中。");
                    mdialog.setTitle("无法加载");
                    mdialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    mdialog.create().show();
                    return false;
                }
            }
            try {
                NodeList abcd = dele.getElementsByTagName("paperheight");
                if (abcd != null) {
                    int hhhh = Integer.parseInt(abcd.item(0).getFirstChild().getNodeValue());
                    if (hhhh > 0) {
                        baseUnit = hhhh;
                    }
                }
            } catch (Exception e1) {
                Log.e("TemplateEmpty", classpublic.d(e1));
            }
            try {
                NodeList gggg = dele.getElementsByTagName("paperwedth");
                if (gggg != null) {
                    int hhhh2 = Integer.parseInt(gggg.item(0).getFirstChild().getNodeValue());
                    if (hhhh2 > 0) {
                        classGlobal.b = hhhh2;
                    }
                }
            } catch (Exception e2) {
                Log.e("TemplateEmpty", classpublic.d(e2));
            }
            try {
                NodeList xxss = dele.getElementsByTagName("orientation");
                if (xxss != null) {
                    int mt = Integer.parseInt(xxss.item(0).getFirstChild().getNodeValue());
                    Log.i("TemplateEmpty", "tmpf=" + mt);
                    if (mt == 1) {
                        landscape = 1;
                    } else {
                        landscape = 0;
                    }
                }
            } catch (Exception e3) {
                Log.e("TemplateEmpty", classpublic.d(e3));
            }
            try {
                NodeList x_quality = dele.getElementsByTagName("quality");
                if (x_quality != null) {
                    int tmpquality = Integer.parseInt(x_quality.item(0).getFirstChild().getNodeValue());
                    if (tmpquality == 0) {
                        copies = 0;
                    } else if (tmpquality == 2) {
                        copies = 2;
                    } else {
                        copies = 1;
                    }
                }
            } catch (Exception e4) {
                Log.e("TemplateEmpty", classpublic.d(e4));
            }
            clearAll();
            scale = 1;
            // Width and height of the page swap with the orientation
            if (landscape != 1) {
                offsetX = classGlobal.b * 1;
                canvasHeight = baseUnit * 8 * 1;
                centerX = (classGlobal.n / 2) + offsetX;
                backgroundHeight = (classGlobal.n / 2) + canvasHeight;
                maxWidth = (offsetX * 48) / 58;
                maxHeight = canvasHeight;
                backgroundLeft = (classGlobal.n - centerX) / 2;
                backgroundTop = 0;
            } else {
                offsetX = baseUnit * 8;
                canvasHeight = classGlobal.b;
                centerX = (classGlobal.n / 2) + offsetX;
                backgroundHeight = (classGlobal.n / 2) + canvasHeight;
                maxWidth = offsetX;
                maxHeight = (canvasHeight * 48) / 58;
                backgroundLeft = (classGlobal.n - centerX) / 2;
                backgroundTop = 0;
            }
            updatePageLayout();
            computeLayout();
            NodeList content = dele.getElementsByTagName("content");
            for (int icho = 0; icho < content.getLength(); icho++) {
                Node contentNode = content.item(icho);
                if (contentNode.hasChildNodes()) {
                    NodeList minfo = contentNode.getChildNodes();
                    for (int i = 0; i < minfo.getLength(); i++) {
                        Node toc = minfo.item(i);
                        if (toc.getNodeName().equals("string")) {
                            NamedNodeMap nnm = toc.getAttributes();
                            String sid = "";
                            String sleft = "";
                            String stop = "";
                            String sname = "";
                            String slen = "";
                            String sweight = "";
                            for (int j = 0; j < nnm.getLength(); j++) {
                                Node nn = nnm.item(j);
                                String key = nn.getNodeName();
                                String value = nn.getNodeValue();
                                if ("name".equals(key)) {
                                    sid = value;
                                }
                                if ("fontsize".equals(key)) {
                                    slen = value;
                                }
                                if ("fontname".equals(key)) {
                                    sname = value;
                                }
                                if ("linespace".equals(key)) {
                                    sweight = value;
                                }
                                if ("left".equals(key)) {
                                    sleft = value;
                                }
                                if ("top".equals(key)) {
                                    stop = value;
                                }
                            }
                            String stnValue;
                            if (toc.getFirstChild() == null || (stnValue = toc.getFirstChild().getNodeValue()) == null) {
                                stnValue = "";
                            }
                            addTextView(Integer.parseInt(sid), stnValue, Integer.parseInt(sleft), Integer.parseInt(stop), Integer.parseInt(sname), Integer.parseInt(slen), Integer.parseInt(sweight));
                        } else if (toc.getNodeName().equals("image")) {
                            if (toc.getFirstChild() != null) {
                                try {
                                    NamedNodeMap nnm2 = toc.getAttributes();
                                    String id = "";
                                    String estilo = "pointpic";
                                    String hheight = "120";
                                    String tmperimz = "5";
                                    String wwidth = "200";
                                    String tmplength = "200";
                                    String sleft2 = "0";
                                    String stop2 = "0";
                                    String tagtype = "0";
                                    String tmpfill = "0";
                                    String tmpyangle = "0";
                                    String tmprotate = "0";
                                    String tmpbcode = "0";
                                    boolean isfock = false;
                                    String sbortype = "20";
                                    String ssubstrings = "";
                                    for (int j2 = 0; j2 < nnm2.getLength(); j2++) {
                                        Node nn2 = nnm2.item(j2);
                                        String key2 = nn2.getNodeName();
                                        String value2 = nn2.getNodeValue();
                                        if ("name".equals(key2)) {
                                            id = value2;
                                        }
                                        if ("type".equals(key2)) {
                                            estilo = value2;
                                        }
                                        if ("left".equals(key2)) {
                                            sleft2 = value2;
                                        }
                                        if ("top".equals(key2)) {
                                            stop2 = value2;
                                        }
                                        if ("width".equals(key2)) {
                                            wwidth = value2;
                                        }
                                        if ("height".equals(key2)) {
                                            hheight = value2;
                                        }
                                        if ("tagtype".equals(key2)) {
                                            tagtype = value2;
                                        }
                                        if ("boarde".equals(key2)) {
                                            tmperimz = value2;
                                        }
                                        if ("corner".equals(key2)) {
                                            sbortype = value2;
                                        }
                                        if ("fill".equals(key2)) {
                                            tmpfill = value2;
                                        }
                                        if ("angle".equals(key2)) {
                                            tmpyangle = value2;
                                        }
                                        if ("length".equals(key2)) {
                                            tmplength = value2;
                                        }
                                        if ("rotate".equals(key2)) {
                                            tmprotate = value2;
                                        }
                                        if ("barcodestring".equals(key2)) {
                                            ssubstrings = value2;
                                        }
                                        if ("barcodetype".equals(key2)) {
                                            tmpbcode = value2;
                                        }
                                        if ("isfock".equals(key2)) {
                                            Integer.parseInt(value2);
                                            isfock = true;
                                        }
                                    }
                                    Bitmap bmp = ImageHelper.r(ConvertHelper.c(toc.getFirstChild().getNodeValue()), null);
                                    int nid = Integer.parseInt(id);
                                    int nleft = Integer.parseInt(sleft2);
                                    int ntop = Integer.parseInt(stop2);
                                    int ntagtype = Integer.parseInt(tagtype);
                                    Integer.parseInt(wwidth);
                                    Integer.parseInt(hheight);
                                    addImage(nid, bmp, nleft, ntop, estilo, ntagtype, Integer.parseInt(tmperimz), Integer.parseInt(sbortype), Integer.parseInt(tmpfill), Integer.parseInt(tmpyangle), Integer.parseInt(tmplength), Integer.parseInt(tmprotate), ssubstrings, isfock, Integer.parseInt(tmpbcode));
                                } catch (Exception ex) {
                                    Log.e("TemplateEmpty", classpublic.d(ex));
                                }
                            }
                        } else if (toc.getNodeName().equals("background") && toc.getFirstChild() != null) {
                            try {
                                Bitmap bmp2 = ImageHelper.r(ConvertHelper.c(toc.getFirstChild().getNodeValue()), null);
                                int nnewtype2 = nextViewId;
                                bmp2.getWidth();
                                bmp2.getHeight();
                                addImage(nnewtype2, bmp2, 0, 0, "pointpic", 0, 0, 0, 0, 0, 0, 0, "", false, 0);
                            } catch (Exception e5) {
                                Log.e("TemplateEmpty", classpublic.d(e5));
                            }
                        }
                    }
                }
            }
            return true;
        } catch (IOException e7) {
            e7.printStackTrace();
            e = e7;
        } catch (SAXException es) {
            es.printStackTrace();
            e = es;
        } catch (ParserConfigurationException ep) {
            ep.printStackTrace();
            e = ep;
        } catch (Exception ex) {
            e = ex;
        }
        Log.e("TemplateEmpty", classpublic.d(e));
        return false;
    }
}
