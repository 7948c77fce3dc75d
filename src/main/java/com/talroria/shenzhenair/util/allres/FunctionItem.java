package com.talroria.shenzhenair.util.allres;

/**
 * 应用中心
 */
public class FunctionItem {

    /**
     * Plain holder for both title rows and function cells. The adapters read and change these
     * public fields directly, for example isSelect.
     */
    public String name;
    public boolean isSelect = false;
    /**
     * Defaults to "" so that setImage falls back to the default icon.
     */
    public String imageUrl = "";
    public String background = "";
    public boolean isTitle;
    public int subItemCount = 0; //子栏目数量
    public String resId;
    public String url = "";//应用链接
    public boolean syscom = false;//是否系统自带
    public int linktype = 0 ;//链接类型 4：按包名启动应用(URL为包名) 5：微信小程序 其他：网页链接
    /**
     * @param name 名称
     *             <p>
     *             titleName
     */
    public FunctionItem(String name, boolean isTitle) {
        this.name = name;
        this.isTitle = isTitle;
    }

    /**
     * @param name          名称
     * @param subItemCount  子栏目数量
     *                      <p>
     *                      栏目列表
     */
    public FunctionItem(String name, boolean isTitle, int subItemCount) {
        this.name = name;
        this.isTitle = isTitle;
        this.subItemCount = subItemCount;
    }

    /**
     * @param name       名称
     * @param isSelected 是否已被选中
     * @param imageUrl   图标
     * @param colorId    颜色代号
     *                   <p>
     *                   应用中心
     */
    public FunctionItem(String name, boolean isSelected, String imageUrl, String colorId) {
        this.name = name;
        this.isSelect = isSelected;
        this.imageUrl = imageUrl;
        this.background = colorId;
    }

    /**
     * @param name       名称
     * @param isSelected 是否已被选中
     * @param imageUrl   图标
     * @param color      颜色代号
     * @param resId      应用代号
     *                   <p>
     *                   用户的应用
     */
    public FunctionItem(String name,
                        boolean isSelected,
                        String imageUrl,
                        String color,
                        String resId,
                        String url,
                        boolean syscom,
                        int linktype) {
        this.name = name;
        this.isSelect = isSelected;
        this.imageUrl = imageUrl;
        this.background = color;
        this.resId = resId;
        this.url = url;
        this.syscom = syscom;
        this.linktype = linktype;
    }
}
