/*
 * Item model for banner and list views. Each constructor fills a different subset of fields: a
 * text resource, a type and a URL; an image URL with a title and view type; or a drawable id with
 * a title and view type. The static helpers build fixed sample lists and random colour strings for
 * display.
 */
package com.talroria.shenzhenair.vo;

import com.talroria.shenzhenair.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DataBean{

    public String imageResStr;
    /**
     * Stays 0 unless the first constructor sets it.
     */
    public int resType = 0;
    /**
     * Boxed, so it is null for items built from a URL or text resource.
     */
    public Integer imageRes;
    public String imageUrl;
    public String title;
    public int viewType;
    /**
     * Leaves imageRes and title null and viewType 0.
     */
    public DataBean( String str ,  int type, String url) {
        this.imageResStr = str;
        this.resType = type;
        this.imageUrl = url;
    }


    /**
     * imageurl 个人中心顶部图片
     *
     * @param url
     */
    public DataBean(String url, String title, int viewType) {
        this.imageUrl = url;
        this.title = title;
        this.viewType = viewType;
    }
    /**
     * Calls passing an int drawable id resolve here through boxing, because no other constructor
     * takes a number first.
     */
    public DataBean(Integer res, String title, int viewType) {
        this.imageRes = res;
        this.title = title;
        this.viewType = viewType;
    }

    /**
     * Six items that alternate between two drawables, with view type 1 or 3.
     */
    public static List< DataBean > getTestData(){
        List< DataBean > list = new ArrayList<>();
        list.add( new DataBean( R.drawable.add , "相信自己,你努力的样子真的很美" , 1 ) );
        list.add( new DataBean( R.drawable.about , "极致简约,梦幻小屋" , 3 ) );
        list.add( new DataBean( R.drawable.add , "超级卖梦人" , 3 ) );
        list.add( new DataBean( R.drawable.about , "夏季新搭配" , 1 ) );
        list.add( new DataBean( R.drawable.add , "绝美风格搭配" , 1 ) );
        list.add( new DataBean( R.drawable.about , "微微一笑 很倾城" , 3 ) );
        return list;
    }

       public static List< DataBean > getTestData2(){
       List< DataBean > list = new ArrayList<>();
       // The title is the four-letter text "null", not a null reference.
       list.add( new DataBean( R.mipmap.index_top_new , "null",0 ) );
       return list;
   }



    /**
     * A count of zero or less returns an empty list.
     */
    public static List< String > getColors( int count ) {
        List< String > colors = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            colors.add( getRandColor() );
        }
        return colors;
    }

    /**
     * 获得十六进制的颜色字符串
     */
    public static String getRandColor() {
        // A new Random is created on every call.
        Random random = new Random();
        String R, G, B;
        StringBuilder sb = new StringBuilder();
        R = Integer.toHexString( random.nextInt( 256 ) ).toUpperCase();
        G = Integer.toHexString( random.nextInt( 256 ) ).toUpperCase();
        B = Integer.toHexString( random.nextInt( 256 ) ).toUpperCase();
        sb.append( "#" );
        // toHexString gives one digit for values below 16, so a zero is added in front. For
        // example, 10 becomes "a", then "A", then "0A". The result is always seven characters,
        // such as "#0AFF3C".
        R = R.length() == 1 ? "0" + R : R;
        G = G.length() == 1 ? "0" + G : G;
        B = B.length() == 1 ? "0" + B : B;
        sb.append( R );
        sb.append( G );
        sb.append( B );
        return sb.toString();
    }
}
