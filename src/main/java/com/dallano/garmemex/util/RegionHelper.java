/*
 * Maps numeric region codes to Chinese province and city names, builds Android spinner adapters
 * for a province-then-city picker, and offers two device-state checks. Province codes are
 * five-character strings handled by getProvinceName. City codes are seven characters: the province
 * code plus a two-digit suffix, handled by getCityName. getCityNumbers, createCityAdapter and
 * createCityAdapterWithDefault each compare a province name with indices 0–33 of the
 * register_province_temp resource in the same order, then try the other_country text, then fall
 * back to Beijing arrays, so a province added or moved must be changed in all three. The class has
 * no fields, so no state carries over between calls, and the network and foreground checks are
 * independent of the lookups.
 */
package com.dallano.garmemex.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ArrayAdapter;

import com.dallano.garmemex.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 类描述：地域帮助类
 */

public class RegionHelper {

    /**
     * 根据代码拿到省份的名称
     *
     * @param regionCode 地区代码
     * @param level      代码未匹配时，为1返回“地区不限”，否则返回“不限”
     * @return 省份名称
     */
    public static String getProvinceName(String regionCode, int level) {

        String provinceName = "";

        // The literal is on the left of each equals call, so a null regionCode matches nothing and
        // reaches the final else instead of throwing. The codes checked are exactly 10001 through
        // 10034 with no gaps, but they are tested in a different order. Every code is distinct, so
        // the order changes only how many comparisons run, never the result. Example: "10005"
        // matches on the sixth comparison and yields 广东.
        if ("10001".equals(regionCode)) {
            //北京
            provinceName = "北京";
        } else if ("10008".equals(regionCode)) {
            //安徽
            provinceName = "安徽";
        } else if ("10033".equals(regionCode)) {
            //澳门
            provinceName = "澳门";
        } else if ("10009".equals(regionCode)) {
            //福建
            provinceName = "福建";
        } else if ("10010".equals(regionCode)) {
            //甘肃
            provinceName = "甘肃";
        } else if ("10005".equals(regionCode)) {
            //广东
            provinceName = "广东";
        } else if ("10011".equals(regionCode)) {
            //广西
            provinceName = "广西";
        } else if ("10012".equals(regionCode)) {
            //贵州
            provinceName = "贵州";
        } else if ("10013".equals(regionCode)) {
            //海南
            provinceName = "海南";
        } else if ("10014".equals(regionCode)) {
            //河北
            provinceName = "河北";
        } else if ("10015".equals(regionCode)) {
            //河南
            provinceName = "河南";
        } else if ("10016".equals(regionCode)) {
            //黑龙江
            provinceName = "黑龙江";
        } else if ("10017".equals(regionCode)) {
            //湖北
            provinceName = "湖北";
        } else if ("10018".equals(regionCode)) {
            //湖南
            provinceName = "湖南";
        } else if ("10019".equals(regionCode)) {
            //吉林
            provinceName = "吉林";
        } else if ("10006".equals(regionCode)) {
            //江苏
            provinceName = "江苏";
        } else if ("10020".equals(regionCode)) {
            //江西
            provinceName = "江西";
        } else if ("10021".equals(regionCode)) {
            //辽宁
            provinceName = "辽宁";
        } else if ("10022".equals(regionCode)) {
            //内蒙古
            provinceName = "内蒙古";
        } else if ("10023".equals(regionCode)) {
            //宁夏
            provinceName = "宁夏";
        } else if ("10024".equals(regionCode)) {
            //青海
            provinceName = "青海";
        } else if ("10025".equals(regionCode)) {
            //山东
            provinceName = "山东";
        } else if ("10026".equals(regionCode)) {
            //山西
            provinceName = "山西";
        } else if ("10027".equals(regionCode)) {
            //陕西
            provinceName = "陕西";
        } else if ("10002".equals(regionCode)) {
            //上海
            provinceName = "上海";
        } else if ("10028".equals(regionCode)) {
            //四川
            provinceName = "四川";
        } else if ("10034".equals(regionCode)) {
            //台湾
            provinceName = "台湾";
        } else if ("10003".equals(regionCode)) {
            //天津
            provinceName = "天津";
        } else if ("10029".equals(regionCode)) {
            //西藏
            provinceName = "西藏";
        } else if ("10032".equals(regionCode)) {
            //香港
            provinceName = "香港";
        } else if ("10030".equals(regionCode)) {
            //新疆
            provinceName = "新疆";
        } else if ("10031".equals(regionCode)) {
            //云南
            provinceName = "云南";
        } else if ("10007".equals(regionCode)) {
            //浙江
            provinceName = "浙江";
        } else if ("10004".equals(regionCode)) {
            //重庆
            provinceName = "重庆";
        } else {
            // This branch is reached for null, for codes outside 10001–10034 such as "10035", and
            // for strings that are not exactly equal, such as " 10001" with a leading space or
            // "010001". Only level equal to exactly 1 takes the first branch; 0, 2 and negative
            // values all take the second. Example: getProvinceName("99999", 1) gives 地区不限, while
            // getProvinceName(null, 2) gives 不限.
            if (level == 1) {
                provinceName = "地区不限";
            } else {
                provinceName = "不限";
            }

        }

        // Every path through the chain assigns a non-empty literal, so callers cannot test for an
        // empty result to detect an unknown code, as they can with getCityName. They can only
        // compare the result with the two placeholder texts.
        return provinceName;
    }

    /**
     * 根据地区编号拿到城市的名称
     *
     * @param regionCode 地区编号
     * @return 城市名称，未匹配时为空字符串
     */
    public static String getCityName(String regionCode) {
        // Seven-character codes are matched only as exact strings. The first five characters equal
        // a province code that getProvinceName resolves, and the last two number the entry within
        // that province. Example: "1000504" is province 10005 (广东) with suffix 04, giving 广州. A
        // null code matches no branch, because each literal is on the left of equals, so null
        // never throws and ends with the initial value.
        String cityName = "";

        //安庆
        if ("1000801".equals(regionCode)) {
            // Group with prefix 10008, which getProvinceName resolves to 安徽. Suffixes run 01–17
            // but skip 04, so "1000804" falls through every branch. Groups appear in their own
            // order, not sorted by code. Each group uses its own prefix, so no code repeats across
            // groups and the branch order never changes a result.
            cityName = "安庆";
        }
            //蚌埠
        else if ("1000802".equals(regionCode)) {
            cityName = "蚌埠";
        }
            //亳州
        else if ("1000803".equals(regionCode)) {
            cityName = "亳州";
        }
            //池州
        else if ("1000805".equals(regionCode)) {
            cityName = "池州";
        }
            //滁州
        else if ("1000806".equals(regionCode)) {
            cityName = "滁州";
        }
            //阜阳
        else if ("1000807".equals(regionCode)) {
            cityName = "阜阳";
        }
            //合肥
        else if ("1000808".equals(regionCode)) {
            cityName = "合肥";
        }
            //淮北
        else if ("1000809".equals(regionCode)) {
            cityName = "淮北";
        }
            //淮南
        else if ("1000810".equals(regionCode)) {
            cityName = "淮南";
        }
            //黄山
        else if ("1000811".equals(regionCode)) {
            cityName = "黄山";
        }
            //六安
        else if ("1000812".equals(regionCode)) {
            cityName = "六安";
        }
            //马鞍山
        else if ("1000813".equals(regionCode)) {
            cityName = "马鞍山";
        }
            //宿州
        else if ("1000814".equals(regionCode)) {
            cityName = "宿州";
        }
            //铜陵
        else if ("1000815".equals(regionCode)) {
            cityName = "铜陵";
        }
            //芜湖
        else if ("1000816".equals(regionCode)) {
            cityName = "芜湖";
        }
            //宣城
        else if ("1000817".equals(regionCode)) {
            cityName = "宣城";
        }
            //澳门
        else if ("1003301".equals(regionCode)) {
            // Prefix 10033 (澳门), suffixes 01–07 with no gaps. These branches have no per-entry
            // comments, and the names are sub-divisions such as 大堂区 rather than cities. The
            // returned text is therefore whatever unit the code denotes, even though the variable
            // is called cityName.
            cityName = "花地玛堂区";
        } else if ("1003302".equals(regionCode)) {
            cityName = "圣安多尼堂";
        } else if ("1003303".equals(regionCode)) {
            cityName = "大堂区";
        } else if ("1003304".equals(regionCode)) {
            cityName = "望德堂区";
        } else if ("1003305".equals(regionCode)) {
            cityName = "风顺堂区";
        } else if ("1003306".equals(regionCode)) {
            cityName = "氹仔";
        } else if ("1003307".equals(regionCode)) {
            cityName = "路环";
        }
            //北京
        else if ("1000101".equals(regionCode)) {
            // Prefix 10001 (北京). Suffixes run 01–18 but skip 03 and 17, so "1000103" and "1000117"
            // both fall through. The entries are districts, and 朝阳 here at "1000102" appears again
            // in the 辽宁 group, so a returned name does not identify a single code.
            cityName = "昌平";
        } else if ("1000102".equals(regionCode)) {
            cityName = "朝阳";
        } else if ("1000104".equals(regionCode)) {
            cityName = "大兴";
        } else if ("1000105".equals(regionCode)) {
            cityName = "东城";
        } else if ("1000106".equals(regionCode)) {
            cityName = "房山";
        } else if ("1000107".equals(regionCode)) {
            cityName = "丰台";
        } else if ("1000108".equals(regionCode)) {
            cityName = "海淀";
        } else if ("1000109".equals(regionCode)) {
            cityName = "怀柔";
        } else if ("1000110".equals(regionCode)) {
            cityName = "门头沟";
        } else if ("1000111".equals(regionCode)) {
            cityName = "密云";
        } else if ("1000112".equals(regionCode)) {
            cityName = "平谷";
        } else if ("1000113".equals(regionCode)) {
            cityName = "石景山";
        } else if ("1000114".equals(regionCode)) {
            cityName = "顺义";
        } else if ("1000115".equals(regionCode)) {
            cityName = "通州";
        } else if ("1000116".equals(regionCode)) {
            cityName = "西城";
        } else if ("1000118".equals(regionCode)) {
            cityName = "延庆";
        }
        //福建
        // 福州
        else if ("1000901".equals(regionCode)) {
            // Prefix 10009 (福建), suffixes 01–09 with no gaps. From here on, a group starts with
            // two stacked comments. The first names the province and the second names the city of
            // the branch directly below. Follow this convention when adding entries so the groups
            // stay readable.
            cityName = "福州";
        }
        //龙岩
        else if ("1000902".equals(regionCode)) {
            cityName = "龙岩";
        }
        //南平
        else if ("1000903".equals(regionCode)) {
            cityName = "南平";
        }
        //宁德
        else if ("1000904".equals(regionCode)) {
            cityName = "宁德";
        }
        //莆田
        else if ("1000905".equals(regionCode)) {
            cityName = "莆田";
        }
        //泉州
        else if ("1000906".equals(regionCode)) {
            cityName = "泉州";
        }
        //三明
        else if ("1000907".equals(regionCode)) {
            cityName = "三明";
        }
        //厦门
        else if ("1000908".equals(regionCode)) {
            cityName = "厦门";
        }
        //漳州
        else if ("1000909".equals(regionCode)) {
            cityName = "漳州";
        }
        //甘肃
        //白银
        else if ("1001001".equals(regionCode)) {
            // Prefix 10010 (甘肃), suffixes 01–14 with no gaps. This prefix differs from Beijing's
            // 10001 only in digit order. For example, "1001007" gives 兰州 while "1000107" gives 丰台;
            // the two codes differ only in their fourth and fifth characters.
            cityName = "白银";
        }
        //定西
        else if ("1001002".equals(regionCode)) {
            cityName = "定西";
        }
        //甘南
        else if ("1001003".equals(regionCode)) {
            cityName = "甘南";
        }
        //嘉峪关
        else if ("1001004".equals(regionCode)) {
            cityName = "嘉峪关";
        }
        //金昌
        else if ("1001005".equals(regionCode)) {
            cityName = "金昌";
        }
        //酒泉
        else if ("1001006".equals(regionCode)) {
            cityName = "酒泉";
        }
        //兰州
        else if ("1001007".equals(regionCode)) {
            cityName = "兰州";
        }
        //临夏
        else if ("1001008".equals(regionCode)) {
            cityName = "临夏";
        }
        //陇南
        else if ("1001009".equals(regionCode)) {
            cityName = "陇南";
        }
        //平凉
        else if ("1001010".equals(regionCode)) {
            cityName = "平凉";
        }
        //庆阳
        else if ("1001011".equals(regionCode)) {
            cityName = "庆阳";
        }
        //天水
        else if ("1001012".equals(regionCode)) {
            cityName = "天水";
        }
        //武威
        else if ("1001013".equals(regionCode)) {
            cityName = "武威";
        }
        //张掖
        else if ("1001014".equals(regionCode)) {
            cityName = "张掖";
        }
        //广东
        //潮州
        else if ("1000501".equals(regionCode)) {
            // Prefix 10005 (广东), suffixes 01–21 with no gaps. A code with a valid prefix but an
            // unused suffix, such as "1000522", still falls through to the initial value. The
            // province prefix alone never produces a result here.
            cityName = "潮州";
        }
        //东莞
        else if ("1000502".equals(regionCode)) {
            cityName = "东莞";
        }
        //佛山
        else if ("1000503".equals(regionCode)) {
            cityName = "佛山";
        }
        //广州
        else if ("1000504".equals(regionCode)) {
            cityName = "广州";
        }
        //河源
        else if ("1000505".equals(regionCode)) {
            cityName = "河源";
        }
        //惠州
        else if ("1000506".equals(regionCode)) {
            cityName = "惠州";
        }
        //江门
        else if ("1000507".equals(regionCode)) {
            cityName = "江门";
        }
        //揭阳
        else if ("1000508".equals(regionCode)) {
            cityName = "揭阳";
        }
        //茂名
        else if ("1000509".equals(regionCode)) {
            cityName = "茂名";
        }
        //梅州
        else if ("1000510".equals(regionCode)) {
            cityName = "梅州";
        }
        //清远
        else if ("1000511".equals(regionCode)) {
            cityName = "清远";
        }
        //汕头
        else if ("1000512".equals(regionCode)) {
            cityName = "汕头";
        }
        //汕尾
        else if ("1000513".equals(regionCode)) {
            cityName = "汕尾";
        }
        //韶关
        else if ("1000514".equals(regionCode)) {
            cityName = "韶关";
        }
        //深圳
        else if ("1000515".equals(regionCode)) {
            cityName = "深圳";
        }
        //阳江
        else if ("1000516".equals(regionCode)) {
            cityName = "阳江";
        }
        //云浮
        else if ("1000517".equals(regionCode)) {
            cityName = "云浮";
        }
        //湛江
        else if ("1000518".equals(regionCode)) {
            cityName = "湛江";
        }
        //肇庆
        else if ("1000519".equals(regionCode)) {
            cityName = "肇庆";
        }
        //中山
        else if ("1000520".equals(regionCode)) {
            cityName = "中山";
        }
        //珠海
        else if ("1000521".equals(regionCode)) {
            cityName = "珠海";
        }

        // 广西
        //百色
        else if ("1001101".equals(regionCode)) {
            // Prefix 10011 (广西), suffixes 01–14 with no gaps, all listed in ascending order within
            // the group.
            cityName = "百色";
        }
        //北海
        else if ("1001102".equals(regionCode)) {
            cityName = "北海";
        }
        //崇左
        else if ("1001103".equals(regionCode)) {
            cityName = "崇左";
        }
        //防城港
        else if ("1001104".equals(regionCode)) {
            cityName = "防城港";
        }
        //贵港
        else if ("1001105".equals(regionCode)) {
            cityName = "贵港";
        }
        //桂林
        else if ("1001106".equals(regionCode)) {
            cityName = "桂林";
        }
        //河池
        else if ("1001107".equals(regionCode)) {
            cityName = "河池";
        }
        //贺州
        else if ("1001108".equals(regionCode)) {
            cityName = "贺州";
        }
        //来宾
        else if ("1001109".equals(regionCode)) {
            cityName = "来宾";
        }
        //柳州
        else if ("1001110".equals(regionCode)) {
            cityName = "柳州";
        }
        //南宁
        else if ("1001111".equals(regionCode)) {
            cityName = "南宁";
        }
        //钦州
        else if ("1001112".equals(regionCode)) {
            cityName = "钦州";
        }
        //梧州
        else if ("1001113".equals(regionCode)) {
            cityName = "梧州";
        }
        //玉林
        else if ("1001114".equals(regionCode)) {
            cityName = "玉林";
        }
        // 贵州
        //安顺
        else if ("1001201".equals(regionCode)) {
            // Prefix 10012 (贵州), suffixes 01–09 with no gaps.
            cityName = "安顺";
        }
        //毕节
        else if ("1001202".equals(regionCode)) {
            cityName = "毕节";
        }
        //贵阳
        else if ("1001203".equals(regionCode)) {
            cityName = "贵阳";
        }
        //六盘水
        else if ("1001204".equals(regionCode)) {
            cityName = "六盘水";
        }
        //黔东南
        else if ("1001205".equals(regionCode)) {
            cityName = "黔东南";
        }
        //黔南
        else if ("1001206".equals(regionCode)) {
            cityName = "黔南";
        }
        //黔西南
        else if ("1001207".equals(regionCode)) {
            cityName = "黔西南";
        }
        //铜仁
        else if ("1001208".equals(regionCode)) {
            cityName = "铜仁";
        }
        //遵义
        else if ("1001209".equals(regionCode)) {
            cityName = "遵义";
        }
        //hainan
        //白沙
        else if ("1001301".equals(regionCode)) {
            // Prefix 10013, which getProvinceName resolves to 海南. Suffixes run 01–22 but skip 12,
            // 20 and 21, so those three codes fall through. 三沙 sits at "1001322", after the jump.
            cityName = "白沙";
        }
        //保亭
        else if ("1001302".equals(regionCode)) {
            cityName = "保亭";
        }
        //昌江
        else if ("1001303".equals(regionCode)) {
            cityName = "昌江";
        }
        //澄迈
        else if ("1001304".equals(regionCode)) {
            cityName = "澄迈";
        }
        //儋州
        else if ("1001305".equals(regionCode)) {
            cityName = "儋州";
        }
        //定安
        else if ("1001306".equals(regionCode)) {
            cityName = "定安";
        }
        //东方
        else if ("1001307".equals(regionCode)) {
            cityName = "东方";
        }
        //海口
        else if ("1001308".equals(regionCode)) {
            cityName = "海口";
        }
        //乐东
        else if ("1001309".equals(regionCode)) {
            cityName = "乐东";
        }
        //临高
        else if ("1001310".equals(regionCode)) {
            cityName = "临高";
        }
        //陵水
        else if ("1001311".equals(regionCode)) {
            cityName = "陵水";
        }
        //琼海
        else if ("1001313".equals(regionCode)) {
            cityName = "琼海";
        }
        //琼中
        else if ("1001314".equals(regionCode)) {
            cityName = "琼中";
        }
        //三亚
        else if ("1001315".equals(regionCode)) {
            cityName = "三亚";
        }
        //屯昌
        else if ("1001316".equals(regionCode)) {
            cityName = "屯昌";
        }
        //万宁
        else if ("1001317".equals(regionCode)) {
            cityName = "万宁";
        }
        //文昌
        else if ("1001318".equals(regionCode)) {
            cityName = "文昌";
        }
        //五指山
        else if ("1001319".equals(regionCode)) {
            cityName = "五指山";
        }
        //三沙
        else if ("1001322".equals(regionCode)) {
            cityName = "三沙";
        }
        //河北
        //保定
        else if ("1001401".equals(regionCode)) {
            // Prefix 10014 (河北), suffixes 01–11 with no gaps.
            cityName = "保定";
        }
        //沧州
        else if ("1001402".equals(regionCode)) {
            cityName = "沧州";
        }
        //承德
        else if ("1001403".equals(regionCode)) {
            cityName = "承德";
        }
        //邯郸
        else if ("1001404".equals(regionCode)) {
            cityName = "邯郸";
        }
        //衡水
        else if ("1001405".equals(regionCode)) {
            cityName = "衡水";
        }
        //廊坊
        else if ("1001406".equals(regionCode)) {
            cityName = "廊坊";
        }
        //秦皇岛
        else if ("1001407".equals(regionCode)) {
            cityName = "秦皇岛";
        }
        //石家庄
        else if ("1001408".equals(regionCode)) {
            cityName = "石家庄";
        }
        //唐山
        else if ("1001409".equals(regionCode)) {
            cityName = "唐山";
        }
        //邢台
        else if ("1001410".equals(regionCode)) {
            cityName = "邢台";
        }
        //张家口
        else if ("1001411".equals(regionCode)) {
            cityName = "张家口";
        }
        //河南
        //安阳
        else if ("1001501".equals(regionCode)) {
            // Prefix 10015 (河南), suffixes 01–18 with no gaps.
            cityName = "安阳";
        }
        //鹤壁
        else if ("1001502".equals(regionCode)) {
            cityName = "鹤壁";
        }
        //济源
        else if ("1001503".equals(regionCode)) {
            cityName = "济源";
        }
        //焦作
        else if ("1001504".equals(regionCode)) {
            cityName = "焦作";
        }
        //开封
        else if ("1001505".equals(regionCode)) {
            cityName = "开封";
        }
        //洛阳
        else if ("1001506".equals(regionCode)) {
            cityName = "洛阳";
        }
        //漯河
        else if ("1001507".equals(regionCode)) {
            cityName = "漯河";
        }
        //南阳
        else if ("1001508".equals(regionCode)) {
            cityName = "南阳";
        }
        //平顶山
        else if ("1001509".equals(regionCode)) {
            cityName = "平顶山";
        }
        //濮阳
        else if ("1001510".equals(regionCode)) {
            cityName = "濮阳";
        }
        //三门峡
        else if ("1001511".equals(regionCode)) {
            cityName = "三门峡";
        }
        //商丘
        else if ("1001512".equals(regionCode)) {
            cityName = "商丘";
        }
        //新乡
        else if ("1001513".equals(regionCode)) {
            cityName = "新乡";
        }
        //信阳
        else if ("1001514".equals(regionCode)) {
            cityName = "信阳";
        }
        //许昌
        else if ("1001515".equals(regionCode)) {
            cityName = "许昌";
        }
        //郑州
        else if ("1001516".equals(regionCode)) {
            cityName = "郑州";
        }
        //周口
        else if ("1001517".equals(regionCode)) {
            cityName = "周口";
        }
        //驻马店
        else if ("1001518".equals(regionCode)) {
            cityName = "驻马店";
        }
        //黑龙江
        //大庆
        else if ("1001601".equals(regionCode)) {
            // Prefix 10016 (黑龙江), suffixes 01–13 with no gaps.
            cityName = "大庆";
        }
        //大兴安岭
        else if ("1001602".equals(regionCode)) {
            cityName = "大兴安岭";
        }
        //哈尔滨
        else if ("1001603".equals(regionCode)) {
            cityName = "哈尔滨";
        }
        //鹤岗
        else if ("1001604".equals(regionCode)) {
            cityName = "鹤岗";
        }
        //黑河
        else if ("1001605".equals(regionCode)) {
            cityName = "黑河";
        }
        //鸡西
        else if ("1001606".equals(regionCode)) {
            cityName = "鸡西";
        }
        //佳木斯
        else if ("1001607".equals(regionCode)) {
            cityName = "佳木斯";
        }
        //牡丹江
        else if ("1001608".equals(regionCode)) {
            cityName = "牡丹江";
        }
        //七台河
        else if ("1001609".equals(regionCode)) {
            cityName = "七台河";
        }
        //齐齐哈尔
        else if ("1001610".equals(regionCode)) {
            cityName = "齐齐哈尔";
        }
        //双鸭山
        else if ("1001611".equals(regionCode)) {
            cityName = "双鸭山";
        }
        //绥化
        else if ("1001612".equals(regionCode)) {
            cityName = "绥化";
        }
        //伊春
        else if ("1001613".equals(regionCode)) {
            cityName = "伊春";
        }
        //湖北
        //鄂州
        else if ("1001701".equals(regionCode)) {
            // Prefix 10017 (湖北), suffixes 01–17 with no gaps.
            cityName = "鄂州";
        }
        //恩施
        else if ("1001702".equals(regionCode)) {
            cityName = "恩施";
        }
        //黄冈
        else if ("1001703".equals(regionCode)) {
            cityName = "黄冈";
        }
        //黄石
        else if ("1001704".equals(regionCode)) {
            cityName = "黄石";
        }
        //荆门
        else if ("1001705".equals(regionCode)) {
            cityName = "荆门";
        }
        //荆州
        else if ("1001706".equals(regionCode)) {
            cityName = "荆州";
        }
        //潜江
        else if ("1001707".equals(regionCode)) {
            cityName = "潜江";
        }
        //神农架
        else if ("1001708".equals(regionCode)) {
            cityName = "神农架";
        }
        //十堰
        else if ("1001709".equals(regionCode)) {
            cityName = "十堰";
        }
        //随州
        else if ("1001710".equals(regionCode)) {
            cityName = "随州";
        }
        //天门
        else if ("1001711".equals(regionCode)) {
            cityName = "天门";
        }
        //武汉
        else if ("1001712".equals(regionCode)) {
            cityName = "武汉";
        }
        //仙桃
        else if ("1001713".equals(regionCode)) {
            cityName = "仙桃";
        }
        //咸宁
        else if ("1001714".equals(regionCode)) {
            cityName = "咸宁";
        }
        //襄阳
        else if ("1001715".equals(regionCode)) {
            cityName = "襄阳";
        }
        //孝感
        else if ("1001716".equals(regionCode)) {
            cityName = "孝感";
        }
        //宜昌
        else if ("1001717".equals(regionCode)) {
            cityName = "宜昌";
        }
        //湖南
        //长沙
        else if ("1001801".equals(regionCode)) {
            // Prefix 10018 (湖南), suffixes 01–14 with no gaps.
            cityName = "长沙";
        }
        //常德
        else if ("1001802".equals(regionCode)) {
            cityName = "常德";
        }
        //郴州
        else if ("1001803".equals(regionCode)) {
            cityName = "郴州";
        }
        //衡阳
        else if ("1001804".equals(regionCode)) {
            cityName = "衡阳";
        }
        //怀化
        else if ("1001805".equals(regionCode)) {
            cityName = "怀化";
        }
        //娄底
        else if ("1001806".equals(regionCode)) {
            cityName = "娄底";
        }
        //邵阳
        else if ("1001807".equals(regionCode)) {
            cityName = "邵阳";
        }
        //湘潭
        else if ("1001808".equals(regionCode)) {
            cityName = "湘潭";
        }
        //湘西
        else if ("1001809".equals(regionCode)) {
            cityName = "湘西";
        }
        //益阳
        else if ("1001810".equals(regionCode)) {
            cityName = "益阳";
        }
        //永州
        else if ("1001811".equals(regionCode)) {
            cityName = "永州";
        }
        //岳阳
        else if ("1001812".equals(regionCode)) {
            cityName = "岳阳";
        }
        //张家界
        else if ("1001813".equals(regionCode)) {
            cityName = "张家界";
        }
        //株洲
        else if ("1001814".equals(regionCode)) {
            cityName = "株洲";
        }
        //吉林
        //白城
        else if ("1001901".equals(regionCode)) {
            // Prefix 10019 (吉林), suffixes 01–09 with no gaps.
            cityName = "白城";
        }
        //白山
        else if ("1001902".equals(regionCode)) {
            cityName = "白山";
        }
        //长春
        else if ("1001903".equals(regionCode)) {
            cityName = "长春";
        }
        //吉林
        else if ("1001904".equals(regionCode)) {
            // "1001904" returns 吉林, the same text getProvinceName returns for "10019". Code that
            // shows a province and a city side by side can therefore show the same word twice.
            cityName = "吉林";
        }
        //辽源
        else if ("1001905".equals(regionCode)) {
            cityName = "辽源";
        }
        //四平
        else if ("1001906".equals(regionCode)) {
            cityName = "四平";
        }
        //松原
        else if ("1001907".equals(regionCode)) {
            cityName = "松原";
        }
        //通化
        else if ("1001908".equals(regionCode)) {
            cityName = "通化";
        }
        //延边
        else if ("1001909".equals(regionCode)) {
            cityName = "延边";
        }
        //江苏
        //常州
        else if ("1000601".equals(regionCode)) {
            // Prefix 10006 (江苏), suffixes 01–13 with no gaps.
            cityName = "常州";
        }
        //淮安
        else if ("1000602".equals(regionCode)) {
            cityName = "淮安";
        }
        //连云港
        else if ("1000603".equals(regionCode)) {
            cityName = "连云港";
        }
        //南京
        else if ("1000604".equals(regionCode)) {
            cityName = "南京";
        }
        //南通
        else if ("1000605".equals(regionCode)) {
            cityName = "南通";
        }
        //苏州
        else if ("1000606".equals(regionCode)) {
            cityName = "苏州";
        }
        //宿迁
        else if ("1000607".equals(regionCode)) {
            cityName = "宿迁";
        }
        //泰州
        else if ("1000608".equals(regionCode)) {
            cityName = "泰州";
        }
        //无锡
        else if ("1000609".equals(regionCode)) {
            cityName = "无锡";
        }
        //徐州
        else if ("1000610".equals(regionCode)) {
            cityName = "徐州";
        }
        //盐城
        else if ("1000611".equals(regionCode)) {
            cityName = "盐城";
        }
        //扬州
        else if ("1000612".equals(regionCode)) {
            cityName = "扬州";
        }
        //镇江
        else if ("1000613".equals(regionCode)) {
            cityName = "镇江";
        }
        //江西
        //抚州
        else if ("1002001".equals(regionCode)) {
            // Prefix 10020 (江西), suffixes 01–11 with no gaps.
            cityName = "抚州";
        }
        //赣州
        else if ("1002002".equals(regionCode)) {
            cityName = "赣州";
        }
        //吉安
        else if ("1002003".equals(regionCode)) {
            cityName = "吉安";
        }
        //景德镇
        else if ("1002004".equals(regionCode)) {
            cityName = "景德镇";
        }
        //九江
        else if ("1002005".equals(regionCode)) {
            cityName = "九江";
        }
        //南昌
        else if ("1002006".equals(regionCode)) {
            cityName = "南昌";
        }
        //萍乡
        else if ("1002007".equals(regionCode)) {
            cityName = "萍乡";
        }
        //上饶
        else if ("1002008".equals(regionCode)) {
            cityName = "上饶";
        }
        //新余
        else if ("1002009".equals(regionCode)) {
            cityName = "新余";
        }
        //宜春
        else if ("1002010".equals(regionCode)) {
            cityName = "宜春";
        }
        //鹰潭
        else if ("1002011".equals(regionCode)) {
            cityName = "鹰潭";
        }
        //辽宁
        //鞍山
        else if ("1002101".equals(regionCode)) {
            // Prefix 10021 (辽宁), suffixes 01–14 with no gaps.
            cityName = "鞍山";
        }
        //本溪
        else if ("1002102".equals(regionCode)) {
            cityName = "本溪";
        }
        //朝阳
        else if ("1002103".equals(regionCode)) {
            // Same text as "1000102" in the 北京 group. Any reverse lookup from name to code built
            // on this table would have to choose between the two codes.
            cityName = "朝阳";
        }
        //大连
        else if ("1002104".equals(regionCode)) {
            cityName = "大连";
        }
        //丹东
        else if ("1002105".equals(regionCode)) {
            cityName = "丹东";
        }
        //抚顺
        else if ("1002106".equals(regionCode)) {
            cityName = "抚顺";
        }
        //阜新
        else if ("1002107".equals(regionCode)) {
            cityName = "阜新";
        }
        //葫芦岛
        else if ("1002108".equals(regionCode)) {
            cityName = "葫芦岛";
        }
        //锦州
        else if ("1002109".equals(regionCode)) {
            cityName = "锦州";
        }
        //辽阳
        else if ("1002110".equals(regionCode)) {
            cityName = "辽阳";
        }
        //盘锦
        else if ("1002111".equals(regionCode)) {
            cityName = "盘锦";
        }
        //沈阳
        else if ("1002112".equals(regionCode)) {
            cityName = "沈阳";
        }
        //铁岭
        else if ("1002113".equals(regionCode)) {
            cityName = "铁岭";
        }
        //营口
        else if ("1002114".equals(regionCode)) {
            cityName = "营口";
        }
        //内蒙古
        //阿拉善
        else if ("1002201".equals(regionCode)) {
            // Prefix 10022 (内蒙古), suffixes 01–12 with no gaps.
            cityName = "阿拉善";
        }
        //巴彦淖尔
        else if ("1002202".equals(regionCode)) {
            cityName = "巴彦淖尔";
        }
        //包头
        else if ("1002203".equals(regionCode)) {
            cityName = "包头";
        }
        //赤峰
        else if ("1002204".equals(regionCode)) {
            cityName = "赤峰";
        }
        //鄂尔多斯
        else if ("1002205".equals(regionCode)) {
            cityName = "鄂尔多斯";
        }
        //呼和浩特
        else if ("1002206".equals(regionCode)) {
            cityName = "呼和浩特";
        }
        //呼伦贝尔
        else if ("1002207".equals(regionCode)) {
            cityName = "呼伦贝尔";
        }
        //通辽
        else if ("1002208".equals(regionCode)) {
            cityName = "通辽";
        }
        //乌海
        else if ("1002209".equals(regionCode)) {
            cityName = "乌海";
        }
        //乌兰察布
        else if ("1002210".equals(regionCode)) {
            cityName = "乌兰察布";
        }
        //锡林郭勒
        else if ("1002211".equals(regionCode)) {
            cityName = "锡林郭勒";
        }
        //兴安
        else if ("1002212".equals(regionCode)) {
            cityName = "兴安";
        }
        //宁夏
        //固原
        else if ("1002301".equals(regionCode)) {
            // Prefix 10023 (宁夏), suffixes 01–05 with no gaps. This is the smallest mainland group
            // in the chain.
            cityName = "固原";
        }
        //石嘴山
        else if ("1002302".equals(regionCode)) {
            cityName = "石嘴山";
        }
        //吴忠
        else if ("1002303".equals(regionCode)) {
            cityName = "吴忠";
        }
        //银川
        else if ("1002304".equals(regionCode)) {
            cityName = "银川";
        }
        //中卫
        else if ("1002305".equals(regionCode)) {
            cityName = "中卫";
        }
        //青海
        //果洛
        else if ("1002401".equals(regionCode)) {
            // Prefix 10024 (青海), suffixes 01–08 with no gaps.
            cityName = "果洛";
        }
        //海北
        else if ("1002402".equals(regionCode)) {
            cityName = "海北";
        }
        //海东
        else if ("1002403".equals(regionCode)) {
            cityName = "海东";
        }
        //海南
        else if ("1002404".equals(regionCode)) {
            // Returns 海南, the same text getProvinceName returns for province "10013". The name
            // alone cannot tell this prefecture from that province.
            cityName = "海南";
        }
        //海西
        else if ("1002405".equals(regionCode)) {
            cityName = "海西";
        }
        //黄南
        else if ("1002406".equals(regionCode)) {
            cityName = "黄南";
        }
        //西宁
        else if ("1002407".equals(regionCode)) {
            cityName = "西宁";
        }
        //玉树
        else if ("1002408".equals(regionCode)) {
            cityName = "玉树";
        }
        //山东
        //滨州
        else if ("1002501".equals(regionCode)) {
            // Prefix 10025 (山东), suffixes 01–17 with no gaps.
            cityName = "滨州";
        }
        //德州
        else if ("1002502".equals(regionCode)) {
            cityName = "德州";
        }
        //东营
        else if ("1002503".equals(regionCode)) {
            cityName = "东营";
        }
        //菏泽
        else if ("1002504".equals(regionCode)) {
            cityName = "菏泽";
        }
        //济南
        else if ("1002505".equals(regionCode)) {
            cityName = "济南";
        }
        //济宁
        else if ("1002506".equals(regionCode)) {
            cityName = "济宁";
        }
        //莱芜
        else if ("1002507".equals(regionCode)) {
            cityName = "莱芜";
        }
        //聊城
        else if ("1002508".equals(regionCode)) {
            cityName = "聊城";
        }
        //临沂
        else if ("1002509".equals(regionCode)) {
            cityName = "临沂";
        }
        //青岛
        else if ("1002510".equals(regionCode)) {
            cityName = "青岛";
        }
        //日照
        else if ("1002511".equals(regionCode)) {
            cityName = "日照";
        }
        //泰安
        else if ("1002512".equals(regionCode)) {
            cityName = "泰安";
        }
        //威海
        else if ("1002513".equals(regionCode)) {
            cityName = "威海";
        }
        //潍坊
        else if ("1002514".equals(regionCode)) {
            cityName = "潍坊";
        }
        //烟台
        else if ("1002515".equals(regionCode)) {
            cityName = "烟台";
        }
        //枣庄
        else if ("1002516".equals(regionCode)) {
            cityName = "枣庄";
        }
        //淄博
        else if ("1002517".equals(regionCode)) {
            cityName = "淄博";
        }

        //山西
        //长治
        else if ("1002601".equals(regionCode)) {
            // Prefix 10026 (山西), suffixes 01–11 with no gaps. The next group uses prefix 10027 for
            // 陕西. The two province names differ by one character, so check the prefix rather than
            // the name when editing either group.
            cityName = "长治";
        }
        //大同
        else if ("1002602".equals(regionCode)) {
            cityName = "大同";
        }
        //晋城
        else if ("1002603".equals(regionCode)) {
            cityName = "晋城";
        }
        //晋中
        else if ("1002604".equals(regionCode)) {
            cityName = "晋中";
        }
        //临汾
        else if ("1002605".equals(regionCode)) {
            cityName = "临汾";
        }
        //吕梁
        else if ("1002606".equals(regionCode)) {
            cityName = "吕梁";
        }
        //朔州
        else if ("1002607".equals(regionCode)) {
            cityName = "朔州";
        }
        //太原
        else if ("1002608".equals(regionCode)) {
            cityName = "太原";
        }
        //忻州
        else if ("1002609".equals(regionCode)) {
            cityName = "忻州";
        }
        //阳泉
        else if ("1002610".equals(regionCode)) {
            cityName = "阳泉";
        }
        //运城
        else if ("1002611".equals(regionCode)) {
            cityName = "运城";
        }
        //陕西
        //安康
        else if ("1002701".equals(regionCode)) {
            // Prefix 10027 (陕西), suffixes 01–10 with no gaps.
            cityName = "安康";
        }
        //宝鸡
        else if ("1002702".equals(regionCode)) {
            cityName = "宝鸡";
        }
        //汉中
        else if ("1002703".equals(regionCode)) {
            cityName = "汉中";
        }
        //商洛
        else if ("1002704".equals(regionCode)) {
            cityName = "商洛";
        }
        //铜川
        else if ("1002705".equals(regionCode)) {
            cityName = "铜川";
        }
        //渭南
        else if ("1002706".equals(regionCode)) {
            cityName = "渭南";
        }
        //西安
        else if ("1002707".equals(regionCode)) {
            cityName = "西安";
        }
        //咸阳
        else if ("1002708".equals(regionCode)) {
            cityName = "咸阳";
        }
        //延安
        else if ("1002709".equals(regionCode)) {
            cityName = "延安";
        }
        //榆林
        else if ("1002710".equals(regionCode)) {
            cityName = "榆林";
        }

        //上海
        //宝山
        else if ("1000201".equals(regionCode)) {
            // Prefix 10002 (上海). Suffixes run 01–19 but skip 10 and 12, so "1000210" and "1000212"
            // fall through.
            cityName = "宝山";
        }
        //长宁
        else if ("1000202".equals(regionCode)) {
            cityName = "长宁";
        }
        //崇明
        else if ("1000203".equals(regionCode)) {
            cityName = "崇明";
        }
        //奉贤
        else if ("1000204".equals(regionCode)) {
            cityName = "奉贤";
        }
        //虹口
        else if ("1000205".equals(regionCode)) {
            cityName = "虹口";
        }
        //黄浦
        else if ("1000206".equals(regionCode)) {
            cityName = "黄浦";
        }
        //嘉定
        else if ("1000207".equals(regionCode)) {
            cityName = "嘉定";
        }
        //金山
        else if ("1000208".equals(regionCode)) {
            cityName = "金山";
        }
        //静安
        else if ("1000209".equals(regionCode)) {
            cityName = "静安";
        }
        //闵行
        else if ("1000211".equals(regionCode)) {
            cityName = "闵行";
        }
        //浦东
        else if ("1000213".equals(regionCode)) {
            cityName = "浦东";
        }
        //普陀
        else if ("1000214".equals(regionCode)) {
            cityName = "普陀";
        }
        //青浦
        else if ("1000215".equals(regionCode)) {
            cityName = "青浦";
        }
        //松江
        else if ("1000216".equals(regionCode)) {
            cityName = "松江";
        }
        //徐汇
        else if ("1000217".equals(regionCode)) {
            cityName = "徐汇";
        }
        //杨浦
        else if ("1000218".equals(regionCode)) {
            cityName = "杨浦";
        }
        //闸北
        else if ("1000219".equals(regionCode)) {
            cityName = "闸北";
        }
        //四川
        //阿坝
        else if ("1002801".equals(regionCode)) {
            // Prefix 10028 (四川), suffixes 01–21 with no gaps.
            cityName = "阿坝";
        }
        //巴中
        else if ("1002802".equals(regionCode)) {
            cityName = "巴中";
        }
        //成都
        else if ("1002803".equals(regionCode)) {
            cityName = "成都";
        }
        //达州
        else if ("1002804".equals(regionCode)) {
            cityName = "达州";
        }
        //德阳
        else if ("1002805".equals(regionCode)) {
            cityName = "德阳";
        }
        //甘孜
        else if ("1002806".equals(regionCode)) {
            cityName = "甘孜";
        }
        //广安
        else if ("1002807".equals(regionCode)) {
            cityName = "广安";
        }
        //广元
        else if ("1002808".equals(regionCode)) {
            cityName = "广元";
        }
        //乐山
        else if ("1002809".equals(regionCode)) {
            cityName = "乐山";
        }
        //凉山
        else if ("1002810".equals(regionCode)) {
            cityName = "凉山";
        }
        //泸州
        else if ("1002811".equals(regionCode)) {
            cityName = "泸州";
        }
        //眉山
        else if ("1002812".equals(regionCode)) {
            cityName = "眉山";
        }
        //绵阳
        else if ("1002813".equals(regionCode)) {
            cityName = "绵阳";
        }
        //内江
        else if ("1002814".equals(regionCode)) {
            cityName = "内江";
        }
        //南充
        else if ("1002815".equals(regionCode)) {
            cityName = "南充";
        }
        //攀枝花
        else if ("1002816".equals(regionCode)) {
            cityName = "攀枝花";
        }
        //遂宁
        else if ("1002817".equals(regionCode)) {
            cityName = "遂宁";
        }
        //雅安
        else if ("1002818".equals(regionCode)) {
            cityName = "雅安";
        }
        //宜宾
        else if ("1002819".equals(regionCode)) {
            cityName = "宜宾";
        }
        //资阳
        else if ("1002820".equals(regionCode)) {
            cityName = "资阳";
        }
        //自贡
        else if ("1002821".equals(regionCode)) {
            cityName = "自贡";
        }
        //台湾
        //高雄市
        else if ("1003401".equals(regionCode)) {
            // Prefix 10034 (台湾), suffixes 01–23 with no gaps. Unlike most mainland entries, these
            // names keep their 市 or 县 ending. Pairs such as 高雄市 at 01 and 高雄县 at 02 differ only in
            // that last character.
            cityName = "高雄市";
        }
        //高雄县
        else if ("1003402".equals(regionCode)) {
            cityName = "高雄县";
        }
        //花莲县
        else if ("1003403".equals(regionCode)) {
            cityName = "花莲县";
        }
        //基隆市
        else if ("1003404".equals(regionCode)) {
            cityName = "基隆市";
        }
        //嘉义市
        else if ("1003405".equals(regionCode)) {
            cityName = "嘉义市";
        }
        //嘉义县
        else if ("1003406".equals(regionCode)) {
            cityName = "嘉义县";
        }
        //苗栗县
        else if ("1003407".equals(regionCode)) {
            cityName = "苗栗县";
        }
        //南投县
        else if ("1003408".equals(regionCode)) {
            cityName = "南投县";
        }
        //澎湖县
        else if ("1003409".equals(regionCode)) {
            cityName = "澎湖县";
        }
        //屏东县
        else if ("1003410".equals(regionCode)) {
            cityName = "屏东县";
        }
        //台北市
        else if ("1003411".equals(regionCode)) {
            cityName = "台北市";
        }
        //台北县
        else if ("1003412".equals(regionCode)) {
            cityName = "台北县";
        }
        //台东县
        else if ("1003413".equals(regionCode)) {
            cityName = "台东县";
        }
        //台南市
        else if ("1003414".equals(regionCode)) {
            cityName = "台南市";
        }
        //台南县
        else if ("1003415".equals(regionCode)) {
            cityName = "台南县";
        }
        //台中市
        else if ("1003416".equals(regionCode)) {
            cityName = "台中市";
        }
        //台中县
        else if ("1003417".equals(regionCode)) {
            cityName = "台中县";
        }
        //桃园县
        else if ("1003418".equals(regionCode)) {
            cityName = "桃园县";
        }
        //新竹市
        else if ("1003419".equals(regionCode)) {
            cityName = "新竹市";
        }
        //新竹县
        else if ("1003420".equals(regionCode)) {
            cityName = "新竹县";
        }
        //宜兰县
        else if ("1003421".equals(regionCode)) {
            cityName = "宜兰县";
        }
        //云林县
        else if ("1003422".equals(regionCode)) {
            cityName = "云林县";
        }
        //彰化县
        else if ("1003423".equals(regionCode)) {
            cityName = "彰化县";
        }
        //天津
        //宝坻
        else if ("1000301".equals(regionCode)) {
            // Prefix 10003 (天津). Suffixes run 01–19 but skip 03, 05 and 16, so those three codes
            // fall through.
            cityName = "宝坻";
        }
        //北辰
        else if ("1000302".equals(regionCode)) {
            cityName = "北辰";
        }
        //东丽
        else if ("1000304".equals(regionCode)) {
            cityName = "东丽";
        }
        //和平
        else if ("1000306".equals(regionCode)) {
            cityName = "和平";
        }
        //河北
        else if ("1000307".equals(regionCode)) {
            // Returns 河北, the same text getProvinceName returns for "10014". A displayed 河北 can
            // therefore be this Tianjin district or that province.
            cityName = "河北";
        }
        //河东
        else if ("1000308".equals(regionCode)) {
            cityName = "河东";
        }
        //河西
        else if ("1000309".equals(regionCode)) {
            cityName = "河西";
        }
        //红桥
        else if ("1000310".equals(regionCode)) {
            cityName = "红桥";
        }
        //蓟县
        else if ("1000311".equals(regionCode)) {
            cityName = "蓟县";
        }
        //津南
        else if ("1000312".equals(regionCode)) {
            cityName = "津南";
        }
        //静海
        else if ("1000313".equals(regionCode)) {
            cityName = "静海";
        }
        //南开
        else if ("1000314".equals(regionCode)) {
            cityName = "南开";
        }
        //宁河
        else if ("1000315".equals(regionCode)) {
            cityName = "宁河";
        }
        //武清
        else if ("1000317".equals(regionCode)) {
            cityName = "武清";
        }
        //西青
        else if ("1000318".equals(regionCode)) {
            cityName = "西青";
        }
        //滨海新区
        else if ("1000319".equals(regionCode)) {
            cityName = "滨海新区";
        }
        //西藏
        //阿里
        else if ("1002901".equals(regionCode)) {
            // Prefix 10029 (西藏), suffixes 01–07 with no gaps.
            cityName = "阿里";
        }
        //昌都
        else if ("1002902".equals(regionCode)) {
            cityName = "昌都";
        }
        //拉萨
        else if ("1002903".equals(regionCode)) {
            cityName = "拉萨";
        }
        //林芝
        else if ("1002904".equals(regionCode)) {
            cityName = "林芝";
        }
        //那曲
        else if ("1002905".equals(regionCode)) {
            cityName = "那曲";
        }
        //日喀则
        else if ("1002906".equals(regionCode)) {
            cityName = "日喀则";
        }
        //山南
        else if ("1002907".equals(regionCode)) {
            cityName = "山南";
        }
        //香港
        //中西区
        else if ("1003201".equals(regionCode)) {
            // Prefix 10032 (香港), suffixes 01–18 with no gaps. Every name here is a district ending
            // in 区.
            cityName = "中西区";
        }
        //东区
        else if ("1003202".equals(regionCode)) {
            cityName = "东区";
        }
        //九龙城区
        else if ("1003203".equals(regionCode)) {
            cityName = "九龙城区";
        }
        //观塘区
        else if ("1003204".equals(regionCode)) {
            cityName = "观塘区";
        }
        //南区
        else if ("1003205".equals(regionCode)) {
            cityName = "南区";
        }
        //深水埗区
        else if ("1003206".equals(regionCode)) {
            cityName = "深水埗区";
        }
        //黄大仙区
        else if ("1003207".equals(regionCode)) {
            cityName = "黄大仙区";
        }
        //湾仔区
        else if ("1003208".equals(regionCode)) {
            cityName = "湾仔区";
        }
        //油尖旺区
        else if ("1003209".equals(regionCode)) {
            cityName = "油尖旺区";
        }
        //离岛区
        else if ("1003210".equals(regionCode)) {
            cityName = "离岛区";
        }
        //葵青区
        else if ("1003211".equals(regionCode)) {
            cityName = "葵青区";
        }
        //北区
        else if ("1003212".equals(regionCode)) {
            cityName = "北区";
        }
        //西贡区
        else if ("1003213".equals(regionCode)) {
            cityName = "西贡区";
        }
        //沙田区
        else if ("1003214".equals(regionCode)) {
            cityName = "沙田区";
        }
        //屯门区
        else if ("1003215".equals(regionCode)) {
            cityName = "屯门区";
        }
        //大埔区
        else if ("1003216".equals(regionCode)) {
            cityName = "大埔区";
        }
        //荃湾区
        else if ("1003217".equals(regionCode)) {
            cityName = "荃湾区";
        }
        //元朗区
        else if ("1003218".equals(regionCode)) {
            cityName = "元朗区";
        }
        //新疆
        //阿克苏
        else if ("1003001".equals(regionCode)) {
            // Prefix 10030 (新疆), suffixes 01–21 with no gaps.
            cityName = "阿克苏";
        }
        //阿拉尔
        else if ("1003002".equals(regionCode)) {
            cityName = "阿拉尔";
        }
        //阿勒泰
        else if ("1003003".equals(regionCode)) {
            cityName = "阿勒泰";
        }
        //巴音郭楞
        else if ("1003004".equals(regionCode)) {
            cityName = "巴音郭楞";
        }
        //博尔塔拉
        else if ("1003005".equals(regionCode)) {
            cityName = "博尔塔拉";
        }
        //昌吉
        else if ("1003006".equals(regionCode)) {
            cityName = "昌吉";
        }
        //哈密
        else if ("1003007".equals(regionCode)) {
            cityName = "哈密";
        }
        //和田
        else if ("1003008".equals(regionCode)) {
            cityName = "和田";
        }
        //喀什
        else if ("1003009".equals(regionCode)) {
            cityName = "喀什";
        }
        //克拉玛依
        else if ("1003010".equals(regionCode)) {
            cityName = "克拉玛依";
        }
        //克孜勒苏
        else if ("1003011".equals(regionCode)) {
            cityName = "克孜勒苏";
        }
        //石河子
        else if ("1003012".equals(regionCode)) {
            cityName = "石河子";
        }
        //塔城
        else if ("1003013".equals(regionCode)) {
            cityName = "塔城";
        }
        //图木舒克
        else if ("1003014".equals(regionCode)) {
            cityName = "图木舒克";
        }
        //吐鲁番
        else if ("1003015".equals(regionCode)) {
            cityName = "吐鲁番";
        }
        //乌鲁木齐
        else if ("1003016".equals(regionCode)) {
            cityName = "乌鲁木齐";
        }
        //五家渠
        else if ("1003017".equals(regionCode)) {
            cityName = "五家渠";
        }
        //伊犁
        else if ("1003018".equals(regionCode)) {
            cityName = "伊犁";
        }
        //北屯
        else if ("1003019".equals(regionCode)) {
            cityName = "北屯";
        }
        //铁门关
        else if ("1003020".equals(regionCode)) {
            cityName = "铁门关";
        }
        //双河
        else if ("1003021".equals(regionCode)) {
            cityName = "双河";
        }
        //云南
        //保山
        else if ("1003101".equals(regionCode)) {
            // Prefix 10031 (云南), suffixes 01–16 with no gaps.
            cityName = "保山";
        }
        //楚雄
        else if ("1003102".equals(regionCode)) {
            cityName = "楚雄";
        }
        //大理
        else if ("1003103".equals(regionCode)) {
            cityName = "大理";
        }
        //德宏
        else if ("1003104".equals(regionCode)) {
            cityName = "德宏";
        }
        //迪庆
        else if ("1003105".equals(regionCode)) {
            cityName = "迪庆";
        }
        //红河
        else if ("1003106".equals(regionCode)) {
            cityName = "红河";
        }
        //昆明
        else if ("1003107".equals(regionCode)) {
            cityName = "昆明";
        }
        //丽江
        else if ("1003108".equals(regionCode)) {
            cityName = "丽江";
        }
        //临沧
        else if ("1003109".equals(regionCode)) {
            cityName = "临沧";
        }
        //怒江
        else if ("1003110".equals(regionCode)) {
            cityName = "怒江";
        }
        //普洱
        else if ("1003111".equals(regionCode)) {
            cityName = "普洱";
        }
        //曲靖
        else if ("1003112".equals(regionCode)) {
            cityName = "曲靖";
        }
        //文山
        else if ("1003113".equals(regionCode)) {
            cityName = "文山";
        }
        //西双版纳
        else if ("1003114".equals(regionCode)) {
            cityName = "西双版纳";
        }
        //玉溪
        else if ("1003115".equals(regionCode)) {
            cityName = "玉溪";
        }
        //昭通
        else if ("1003116".equals(regionCode)) {
            cityName = "昭通";
        }
        //浙江
        //杭州
        else if ("1000701".equals(regionCode)) {
            // Prefix 10007 (浙江), suffixes 01–11 with no gaps.
            cityName = "杭州";
        }
        //湖州
        else if ("1000702".equals(regionCode)) {
            cityName = "湖州";
        }
        //嘉兴
        else if ("1000703".equals(regionCode)) {
            cityName = "嘉兴";
        }
        //金华
        else if ("1000704".equals(regionCode)) {
            cityName = "金华";
        }
        //丽水
        else if ("1000705".equals(regionCode)) {
            cityName = "丽水";
        }
        //宁波
        else if ("1000706".equals(regionCode)) {
            cityName = "宁波";
        }
        //衢州
        else if ("1000707".equals(regionCode)) {
            cityName = "衢州";
        }
        //绍兴
        else if ("1000708".equals(regionCode)) {
            cityName = "绍兴";
        }
        //台州
        else if ("1000709".equals(regionCode)) {
            cityName = "台州";
        }
        //温州
        else if ("1000710".equals(regionCode)) {
            cityName = "温州";
        }
        //舟山
        else if ("1000711".equals(regionCode)) {
            cityName = "舟山";
        }
        //重庆
        //巴南
        else if ("1000401".equals(regionCode)) {
            // Prefix 10004 (重庆), the largest group at 38 codes. Suffixes run 01–40 but skip 26 and
            // 29, so "1000426" and "1000429" fall through.
            cityName = "巴南";
        }
        //北碚
        else if ("1000402".equals(regionCode)) {
            cityName = "北碚";
        }
        //璧山
        else if ("1000403".equals(regionCode)) {
            cityName = "璧山";
        }
        //长寿
        else if ("1000404".equals(regionCode)) {
            cityName = "长寿";
        }
        //城口
        else if ("1000405".equals(regionCode)) {
            cityName = "城口";
        }
        //大渡口
        else if ("1000406".equals(regionCode)) {
            cityName = "大渡口";
        }
        //大足
        else if ("1000407".equals(regionCode)) {
            cityName = "大足";
        }
        //垫江
        else if ("1000408".equals(regionCode)) {
            cityName = "垫江";
        }
        //丰都
        else if ("1000409".equals(regionCode)) {
            cityName = "丰都";
        }
        //奉节
        else if ("1000410".equals(regionCode)) {
            cityName = "奉节";
        }
        //涪陵
        else if ("1000411".equals(regionCode)) {
            cityName = "涪陵";
        }
        //合川
        else if ("1000412".equals(regionCode)) {
            cityName = "合川";
        }
        //江北
        else if ("1000413".equals(regionCode)) {
            cityName = "江北";
        }
        //江津
        else if ("1000414".equals(regionCode)) {
            cityName = "江津";
        }
        //九龙坡
        else if ("1000415".equals(regionCode)) {
            cityName = "九龙坡";
        }
        //开县
        else if ("1000416".equals(regionCode)) {
            cityName = "开县";
        }
        //梁平
        else if ("1000417".equals(regionCode)) {
            cityName = "梁平";
        }
        //南岸
        else if ("1000418".equals(regionCode)) {
            cityName = "南岸";
        }
        //南川
        else if ("1000419".equals(regionCode)) {
            cityName = "南川";
        }
        //彭水
        else if ("1000420".equals(regionCode)) {
            cityName = "彭水";
        }
        //綦江
        else if ("1000421".equals(regionCode)) {
            cityName = "綦江";
        }
        //黔江
        else if ("1000422".equals(regionCode)) {
            cityName = "黔江";
        }
        //荣昌
        else if ("1000423".equals(regionCode)) {
            cityName = "荣昌";
        }
        //沙坪坝
        else if ("1000424".equals(regionCode)) {
            cityName = "沙坪坝";
        }
        //石柱
        else if ("1000425".equals(regionCode)) {
            cityName = "石柱";
        }
        //铜梁
        else if ("1000427".equals(regionCode)) {
            cityName = "铜梁";
        }
        //潼南
        else if ("1000428".equals(regionCode)) {
            cityName = "潼南";
        }
        //万州
        else if ("1000430".equals(regionCode)) {
            cityName = "万州";
        }
        //巫山
        else if ("1000431".equals(regionCode)) {
            cityName = "巫山";
        }
        //巫溪
        else if ("1000432".equals(regionCode)) {
            cityName = "巫溪";
        }
        //武隆
        else if ("1000433".equals(regionCode)) {
            cityName = "武隆";
        }
        //秀山
        else if ("1000434".equals(regionCode)) {
            cityName = "秀山";
        }
        //永川
        else if ("1000435".equals(regionCode)) {
            cityName = "永川";
        }
        //酉阳
        else if ("1000436".equals(regionCode)) {
            cityName = "酉阳";
        }
        //渝北
        else if ("1000437".equals(regionCode)) {
            cityName = "渝北";
        }
        //渝中
        else if ("1000438".equals(regionCode)) {
            cityName = "渝中";
        }
        //云阳
        else if ("1000439".equals(regionCode)) {
            cityName = "云阳";
        }
        //忠县
        else if ("1000440".equals(regionCode)) {
            cityName = "忠县";
        }
        // For a code that matches nothing, such as null or "1000804", every branch above is
        // compared before the initial value comes back. A matched code stops at its own branch.
        return cityName;
    }

    /**
     * 判断网络是否有效连接
     *
     * @param context 上下文
     * @return 任一网络处于已连接状态时为 true
     */
    public static boolean isNetworkConnected(Context context) {
        // Fetching the service through the application context means the caller may pass an
        // Activity, Service or Application context. getSystemService may give null, and the check
        // below treats that as no connection.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // This inspects every network the manager reports, not only the active one. A
            // connection on any interface is therefore enough for true.
            NetworkInfo[] netInfos = cm.getAllNetworkInfo();
            if (netInfos != null) {
                for (int i = 0; i < netInfos.length; i++) {
                    // Only State.CONNECTED counts. A network in CONNECTING, SUSPENDED or
                    // DISCONNECTED state is skipped, so a link that is still coming up reports
                    // false until it completes. The loop returns on the first connected entry and
                    // ignores the rest.
                    if (netInfos[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        // Reached when the manager is null, when the array is null or empty, or when no entry is
        // in the CONNECTED state.
        return false;
    }

    /**
     * 判断应用是否在前台
     *
     * @param context 上下文
     * @return 本应用的进程处于前台时为 true
     */
    public static boolean isAppInForeground(Context context) {
        // The ternary avoids calling getRunningAppProcesses on a null manager. A missing manager
        // and a null process list both lead to the false result at the end.
        ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // A process matches only when its name equals the package name exactly. A process
                // whose name adds a suffix to the package name, or is different altogether, is not
                // matched and cannot decide the result.
                if (process.processName.equals(context.getPackageName())) {
                    // Only the first matching entry decides the result, and only
                    // IMPORTANCE_FOREGROUND gives true. A process that is visible but not
                    // foreground, for example IMPORTANCE_VISIBLE, or one in the background gives
                    // false even though it is running.
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // Also returned when the list has no process named after the package.
        return false;
    }

    /**
     * 判断是否是海外
     *
     * @param context 上下文
     * @param value   地址名称
     */
    public static boolean isOverseasRegion(Context context, String value) {
        // This is the same haiwai_temp resource that createCityAdapter and
        // createCityAdapterWithDefault show for the other_country choice. A value picked from one
        // of those spinners is therefore recognised by this method.
        String[] country_array = context.getResources().getStringArray(R.array.haiwai_temp);

        List<String> countries = Arrays.asList(country_array);

        // The check is a linear scan using exact, case-sensitive String equality. Text that
        // differs in spacing or case returns false, as does any province or city name not listed
        // in the array. The resource is re-read on every call; nothing is cached.
        return countries.contains(value);
    }

    /**
     * 根据省份名称拿到其下城市的编号数组，未匹配时返回北京的
     */
    public static String[] getCityNumbers(Context context, String provinceName) {

        String[] arrmShowcity_num;

        // Each index 0–33 of this resource is paired below with a fixed per-province array.
        // Reordering the resource entries would pair province names with the wrong number arrays.
        // If the resource had fewer than 34 entries, a name matching none of the earlier ones
        // would hit ArrayIndexOutOfBoundsException.
        String[] arrmShowProvince = context.getResources().getStringArray(R.array.register_province_temp);

        // provinceName is the receiver of equals, so a null name throws NullPointerException
        // before any fallback is reached. Matching is exact. If the resource repeated a name, the
        // lowest index would win.
        if (provinceName.equals(arrmShowProvince[0])) {

            arrmShowcity_num = context.getResources().getStringArray(R.array.beijing_city_temp_num);

        } else if (provinceName.equals(arrmShowProvince[1])) {

            arrmShowcity_num = context.getResources().getStringArray(R.array.shanghai_city_temp_num);

        } else if (provinceName.equals(arrmShowProvince[2])) {

            arrmShowcity_num = context.getResources().getStringArray(R.array.tianjin_city_temp_num);

        } else if (provinceName.equals(arrmShowProvince[3])) {

            arrmShowcity_num = context.getResources().getStringArray(R.array.chongqing_city_temp_num);

        } else if (provinceName.equals(arrmShowProvince[4])) {

            // Example: a provinceName equal to entry 4 of register_province_temp returns
            // guangdong_city_temp_num. createCityAdapter pairs the same index with
            // guangdong_city_temp, so one name selects arrays with the same prefix in both
            // methods.
            arrmShowcity_num = context.getResources().getStringArray(R.array.guangdong_city_temp_num);

        } else if (provinceName.equals(arrmShowProvince[5])) {

            arrmShowcity_num = context.getResources().getStringArray(R.array.jiangsu_city_temp_num);

        } else if (provinceName.equals(arrmShowProvince[6])) {

            arrmShowcity_num = context.getResources().getStringArray(R.array.zhejiang_city_temp_num);

        } else if (provinceName.equals(arrmShowProvince[7])) {

            arrmShowcity_num = context.getResources().getStringArray(R.array.anhui_city_temp_num);

        } else if (provinceName.equals(arrmShowProvince[8])) {

            arrmShowcity_num = context.getResources().getStringArray(R.array.fujian_city_temp_num);

        } else if (provinceName.equals(arrmShowProvince[9])) {

            arrmShowcity_num = context.getResources().getStringArray(R.array.gansu_city_temp_num);

        } else if (provinceName.equals(arrmShowProvince[10])) {

            arrmShowcity_num = context.getResources().getStringArray(R.array.guangxi_city_temp_num);

        } else if (provinceName.equals(arrmShowProvince[11])) {

            arrmShowcity_num = context.getResources().getStringArray(R.array.guizhou_city_temp_num);

        } else if (provinceName.equals(arrmShowProvince[12])) {

            arrmShowcity_num = context.getResources().getStringArray(R.array.hainan_city_temp_num);

        } else if (provinceName.equals(arrmShowProvince[13])) {

            arrmShowcity_num = context.getResources().getStringArray(R.array.hebei_city_temp_num);

        } else if (provinceName.equals(arrmShowProvince[14])) {

            arrmShowcity_num = context.getResources().getStringArray(R.array.henan_city_temp_num);

        } else if (provinceName.equals(arrmShowProvince[15])) {

            arrmShowcity_num = context.getResources().getStringArray(R.array.heilongjiang_city_temp_num);

        } else if (provinceName.equals(arrmShowProvince[16])) {

            arrmShowcity_num = context.getResources().getStringArray(R.array.hubei_city_temp_num);

        } else if (provinceName.equals(arrmShowProvince[17])) {

            arrmShowcity_num = context.getResources().getStringArray(R.array.hunan_city_temp_num);

        } else if (provinceName.equals(arrmShowProvince[18])) {

            arrmShowcity_num = context.getResources().getStringArray(R.array.jilin_city_temp_num);

        } else if (provinceName.equals(arrmShowProvince[19])) {

            arrmShowcity_num = context.getResources().getStringArray(R.array.jiangxi_city_temp_num);

        } else if (provinceName.equals(arrmShowProvince[20])) {

            arrmShowcity_num = context.getResources().getStringArray(R.array.liaoning_city_temp_num);

        } else if (provinceName.equals(arrmShowProvince[21])) {

            arrmShowcity_num = context.getResources().getStringArray(R.array.neimenggu_city_temp_num);

        } else if (provinceName.equals(arrmShowProvince[22])) {

            arrmShowcity_num = context.getResources().getStringArray(R.array.ningxia_city_temp_num);

        } else if (provinceName.equals(arrmShowProvince[23])) {

            arrmShowcity_num = context.getResources().getStringArray(R.array.qinghai_city_temp_num);

        } else if (provinceName.equals(arrmShowProvince[24])) {

            arrmShowcity_num = context.getResources().getStringArray(R.array.shandong_city_temp_num);

        } else if (provinceName.equals(arrmShowProvince[25])) {

            arrmShowcity_num = context.getResources().getStringArray(R.array.shanxi_city_temp_num);

        } else if (provinceName.equals(arrmShowProvince[26])) {

            // Index 25 selects shanxi_city_temp_num and index 26 selects shan_xi_city_temp_num.
            // The two resource names differ only by an underscore, so keep this pairing identical
            // to the one in createCityAdapter.
            arrmShowcity_num = context.getResources().getStringArray(R.array.shan_xi_city_temp_num);

        } else if (provinceName.equals(arrmShowProvince[27])) {

            arrmShowcity_num = context.getResources().getStringArray(R.array.sichuan_city_temp_num);

        } else if (provinceName.equals(arrmShowProvince[28])) {

            arrmShowcity_num = context.getResources().getStringArray(R.array.xizang_city_temp_num);

        } else if (provinceName.equals(arrmShowProvince[29])) {

            arrmShowcity_num = context.getResources().getStringArray(R.array.xinjiang_city_temp_num);
        } else if (provinceName.equals(arrmShowProvince[30])) {

            arrmShowcity_num = context.getResources().getStringArray(R.array.yunnan_city_temp_num);

        } else if (provinceName.equals(arrmShowProvince[31])) {

            arrmShowcity_num = context.getResources().getStringArray(R.array.xianggang_city_temp_num);

        } else if (provinceName.equals(arrmShowProvince[32])) {

            arrmShowcity_num = context.getResources().getStringArray(R.array.aomen_city_temp_num);

        } else if (provinceName.equals(arrmShowProvince[33])) {

            // Index 33 is the last province comparison. The other_country check runs only after
            // all 34 comparisons fail, so a province entry whose text equalled other_country would
            // take its province branch instead.
            arrmShowcity_num = context.getResources().getStringArray(R.array.taiwan_city_temp_num);

        } else if (context.getText(R.string.other_country).equals(provinceName)) {
            // 海外
            arrmShowcity_num = context.getResources().getStringArray(R.array.haiwai_temp_num);
        } else {
            // Example: an empty string, or a city name such as 广州 passed by mistake, returns the
            // Beijing number array. A caller therefore cannot tell from the result that the name
            // was not recognised.
            arrmShowcity_num = context.getResources().getStringArray(R.array.beijing_city_temp_num);

        }
        // Each branch assigns a freshly loaded resource array. The caller owns the returned array,
        // and its length and order come only from the chosen resource.
        return arrmShowcity_num;
    }

    /**
     * 根据省份名称创建其下城市的下拉适配器，未匹配时使用北京的
     */
    public static ArrayAdapter createCityAdapter(Context context, String provinceName) {


        String[] result_temp = null;
        ArrayAdapter cityAdapter = null;


        // Uses the same index pairing and fallback as getCityNumbers, but each branch loads the
        // display-name array. If the two resources for a province line up, spinner position p here
        // corresponds to index p of the array getCityNumbers returns for the same name.
        String[] arrmShowProvince = context.getResources().getStringArray(R.array.register_province_temp);
        // A null provinceName throws NullPointerException here, before any fallback can apply.
        if (provinceName.equals(arrmShowProvince[0])) {
            //北京
            result_temp = context.getResources().getStringArray(R.array.beijing_city_temp);
        } else if (provinceName.equals(arrmShowProvince[1])) {
            //上海
            result_temp = context.getResources().getStringArray(R.array.shanghai_city_temp);
        } else if (provinceName.equals(arrmShowProvince[2])) {
            //天津
            result_temp = context.getResources().getStringArray(R.array.tianjin_city_temp);
        } else if (provinceName.equals(arrmShowProvince[3])) {
            //重庆
            result_temp = context.getResources().getStringArray(R.array.chongqing_city_temp);
        } else if (provinceName.equals(arrmShowProvince[4])) {
            //广东
            result_temp = context.getResources().getStringArray(R.array.guangdong_city_temp);
        } else if (provinceName.equals(arrmShowProvince[5])) {
            //江苏
            result_temp = context.getResources().getStringArray(R.array.jiangsu_city_temp);
        } else if (provinceName.equals(arrmShowProvince[6])) {
            //浙江
            result_temp = context.getResources().getStringArray(R.array.zhejiang_city_temp);
        } else if (provinceName.equals(arrmShowProvince[7])) {
            //安徽
            result_temp = context.getResources().getStringArray(R.array.anhui_city_temp);
        } else if (provinceName.equals(arrmShowProvince[8])) {
            //福建
            result_temp = context.getResources().getStringArray(R.array.fujian_city_temp);
        } else if (provinceName.equals(arrmShowProvince[9])) {
            //甘肃
            result_temp = context.getResources().getStringArray(R.array.gansu_city_temp);
        } else if (provinceName.equals(arrmShowProvince[10])) {
            //广西
            result_temp = context.getResources().getStringArray(R.array.guangxi_city_temp);
        } else if (provinceName.equals(arrmShowProvince[11])) {
            //贵州
            result_temp = context.getResources().getStringArray(R.array.guizhou_city_temp);
        } else if (provinceName.equals(arrmShowProvince[12])) {
            //海南
            result_temp = context.getResources().getStringArray(R.array.hainan_city_temp);
        } else if (provinceName.equals(arrmShowProvince[13])) {
            //河北
            result_temp = context.getResources().getStringArray(R.array.hebei_city_temp);
        } else if (provinceName.equals(arrmShowProvince[14])) {
            //河南
            result_temp = context.getResources().getStringArray(R.array.henan_city_temp);
        } else if (provinceName.equals(arrmShowProvince[15])) {
            //黑龙江
            result_temp = context.getResources().getStringArray(R.array.heilongjiang_city_temp);
        } else if (provinceName.equals(arrmShowProvince[16])) {
            //湖北
            result_temp = context.getResources().getStringArray(R.array.hubei_city_temp);
        } else if (provinceName.equals(arrmShowProvince[17])) {
            //湖南
            result_temp = context.getResources().getStringArray(R.array.hunan_city_temp);
        } else if (provinceName.equals(arrmShowProvince[18])) {
            //吉林
            result_temp = context.getResources().getStringArray(R.array.jilin_city_temp);
        } else if (provinceName.equals(arrmShowProvince[19])) {
            //江西
            result_temp = context.getResources().getStringArray(R.array.jiangxi_city_temp);
        } else if (provinceName.equals(arrmShowProvince[20])) {
            //辽宁
            result_temp = context.getResources().getStringArray(R.array.liaoning_city_temp);
        } else if (provinceName.equals(arrmShowProvince[21])) {
            //内蒙古
            result_temp = context.getResources().getStringArray(R.array.neimenggu_city_temp);
        } else if (provinceName.equals(arrmShowProvince[22])) {
            //宁夏
            result_temp = context.getResources().getStringArray(R.array.ningxia_city_temp);
        } else if (provinceName.equals(arrmShowProvince[23])) {
            //青海
            result_temp = context.getResources().getStringArray(R.array.qinghai_city_temp);
        } else if (provinceName.equals(arrmShowProvince[24])) {
            //山东
            result_temp = context.getResources().getStringArray(R.array.shandong_city_temp);
        } else if (provinceName.equals(arrmShowProvince[25])) {
            //山西
            result_temp = context.getResources().getStringArray(R.array.shanxi_city_temp);
        } else if (provinceName.equals(arrmShowProvince[26])) {
            //陕西
            result_temp = context.getResources().getStringArray(R.array.shan_xi_city_temp);
        } else if (provinceName.equals(arrmShowProvince[27])) {
            //四川
            result_temp = context.getResources().getStringArray(R.array.sichuan_city_temp);
        } else if (provinceName.equals(arrmShowProvince[28])) {
            //西藏
            result_temp = context.getResources().getStringArray(R.array.xizang_city_temp);
        } else if (provinceName.equals(arrmShowProvince[29])) {
            //新疆
            result_temp = context.getResources().getStringArray(R.array.xinjiang_city_temp);
        } else if (provinceName.equals(arrmShowProvince[30])) {
            //云南
            result_temp = context.getResources().getStringArray(R.array.yunnan_city_temp);
        } else if (provinceName.equals(arrmShowProvince[31])) {
            //香港
            result_temp = context.getResources().getStringArray(R.array.xianggang_city_temp);
        } else if (provinceName.equals(arrmShowProvince[32])) {
            //澳门
            result_temp = context.getResources().getStringArray(R.array.aomen_city_temp);
        } else if (provinceName.equals(arrmShowProvince[33])) {
            //台湾
            result_temp = context.getResources().getStringArray(R.array.taiwan_city_temp);
        } else if (context.getText(R.string.other_country).equals(provinceName)) {
            // 海外
            result_temp = context.getResources().getStringArray(R.array.haiwai_temp);
        } else {
            // Unknown names show Beijing's entries. This matches getCityNumbers' fallback, so the
            // two methods stay consistent on the same unrecognised input.
            result_temp = context.getResources().getStringArray(R.array.beijing_city_temp);
        }

        if (result_temp != null) {
            // This overload takes the array directly and wraps it as a fixed-size list. Calling
            // add, insert or remove on this adapter throws UnsupportedOperationException;
            // createCityAdapterWithDefault passes an ArrayList instead. The raw ArrayAdapter type
            // means getItem returns Object, so callers must cast.
            cityAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, result_temp);
            // Specify the layout to use when the list of choices appears
            cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        // A new adapter is built on every call and nothing is cached. Switching provinces means
        // setting the returned adapter on the spinner again.
        return cityAdapter;
    }

    /**
     * 创建首项为“不限”的城市下拉适配器；直辖市和港澳台只有“不限”，海外直接列出国家
     */
    public static ArrayAdapter createCityAdapterWithDefault(Context context, String provinceName) {
        String[] result_temp = null;
        ArrayAdapter cityAdapter = null;
        // A growable ArrayList is needed so a leading entry can be inserted ahead of the cities.
        // It also keeps the resulting adapter modifiable, unlike the array-backed one in
        // createCityAdapter.
        List<String> result = new ArrayList<>();
        result.clear();
        // Same index pairing as the other two lookups, but the branches sort names into three
        // outcomes: an empty array, a province's city array, or the early-returning overseas list.
        String[] arrmShowProvince = context.getResources().getStringArray(R.array.register_province_temp);
        // Indices 0–3 and 31–33 take an empty array. After the shared step below, the list then
        // holds only the bu_xian string, so the spinner offers a single choice at position 0.
        if (provinceName.equals(arrmShowProvince[0])) {
            //北京
            result_temp = new String[0];
            cityAdapter = null;
        } else if (provinceName.equals(arrmShowProvince[1])) {
            //上海
            result_temp = new String[0];
            cityAdapter = null;
        } else if (provinceName.equals(arrmShowProvince[2])) {
            //天津
            result_temp = new String[0];
            cityAdapter = null;
        } else if (provinceName.equals(arrmShowProvince[3])) {
            //重庆
            result_temp = new String[0];
            cityAdapter = null;
        } else if (provinceName.equals(arrmShowProvince[4])) {
            //广东
            result_temp = context.getResources().getStringArray(R.array.guangdong_city_temp);
            cityAdapter = null;
        } else if (provinceName.equals(arrmShowProvince[5])) {
            //江苏
            result_temp = context.getResources().getStringArray(R.array.jiangsu_city_temp);
            cityAdapter = null;
        } else if (provinceName.equals(arrmShowProvince[6])) {
            //浙江
            result_temp = context.getResources().getStringArray(R.array.zhejiang_city_temp);
            cityAdapter = null;
        } else if (provinceName.equals(arrmShowProvince[7])) {
            //安徽
            result_temp = context.getResources().getStringArray(R.array.anhui_city_temp);
            cityAdapter = null;
        } else if (provinceName.equals(arrmShowProvince[8])) {
            //福建
            result_temp = context.getResources().getStringArray(R.array.fujian_city_temp);
            cityAdapter = null;
        } else if (provinceName.equals(arrmShowProvince[9])) {
            //甘肃
            result_temp = context.getResources().getStringArray(R.array.gansu_city_temp);
            cityAdapter = null;
        } else if (provinceName.equals(arrmShowProvince[10])) {
            //广西
            result_temp = context.getResources().getStringArray(R.array.guangxi_city_temp);
            cityAdapter = null;
        } else if (provinceName.equals(arrmShowProvince[11])) {
            //贵州
            result_temp = context.getResources().getStringArray(R.array.guizhou_city_temp);
            cityAdapter = null;
        } else if (provinceName.equals(arrmShowProvince[12])) {
            //海南
            result_temp = context.getResources().getStringArray(R.array.hainan_city_temp);
            cityAdapter = null;
        } else if (provinceName.equals(arrmShowProvince[13])) {
            //河北
            result_temp = context.getResources().getStringArray(R.array.hebei_city_temp);
            cityAdapter = null;
        } else if (provinceName.equals(arrmShowProvince[14])) {
            //河南
            result_temp = context.getResources().getStringArray(R.array.henan_city_temp);
            cityAdapter = null;
        } else if (provinceName.equals(arrmShowProvince[15])) {
            //黑龙江
            result_temp = context.getResources().getStringArray(R.array.heilongjiang_city_temp);
            cityAdapter = null;
        } else if (provinceName.equals(arrmShowProvince[16])) {
            //湖北
            result_temp = context.getResources().getStringArray(R.array.hubei_city_temp);
            cityAdapter = null;
        } else if (provinceName.equals(arrmShowProvince[17])) {
            //湖南
            result_temp = context.getResources().getStringArray(R.array.hunan_city_temp);
            cityAdapter = null;
        } else if (provinceName.equals(arrmShowProvince[18])) {
            //吉林
            result_temp = context.getResources().getStringArray(R.array.jilin_city_temp);
            cityAdapter = null;
        } else if (provinceName.equals(arrmShowProvince[19])) {
            //江西
            result_temp = context.getResources().getStringArray(R.array.jiangxi_city_temp);
            cityAdapter = null;
        } else if (provinceName.equals(arrmShowProvince[20])) {
            //辽宁
            result_temp = context.getResources().getStringArray(R.array.liaoning_city_temp);
            cityAdapter = null;
        } else if (provinceName.equals(arrmShowProvince[21])) {
            //内蒙古
            result_temp = context.getResources().getStringArray(R.array.neimenggu_city_temp);
            cityAdapter = null;
        } else if (provinceName.equals(arrmShowProvince[22])) {
            //宁夏
            result_temp = context.getResources().getStringArray(R.array.ningxia_city_temp);
            cityAdapter = null;
        } else if (provinceName.equals(arrmShowProvince[23])) {
            //青海
            result_temp = context.getResources().getStringArray(R.array.qinghai_city_temp);
            cityAdapter = null;
        } else if (provinceName.equals(arrmShowProvince[24])) {
            //山东
            result_temp = context.getResources().getStringArray(R.array.shandong_city_temp);
            cityAdapter = null;
        } else if (provinceName.equals(arrmShowProvince[25])) {
            //山西
            result_temp = context.getResources().getStringArray(R.array.shanxi_city_temp);
            cityAdapter = null;
        } else if (provinceName.equals(arrmShowProvince[26])) {
            //陕西
            result_temp = context.getResources().getStringArray(R.array.shan_xi_city_temp);
            cityAdapter = null;
        } else if (provinceName.equals(arrmShowProvince[27])) {
            //四川
            result_temp = context.getResources().getStringArray(R.array.sichuan_city_temp);
            cityAdapter = null;
        } else if (provinceName.equals(arrmShowProvince[28])) {
            //西藏
            result_temp = context.getResources().getStringArray(R.array.xizang_city_temp);
            cityAdapter = null;
        } else if (provinceName.equals(arrmShowProvince[29])) {
            //新疆
            result_temp = context.getResources().getStringArray(R.array.xinjiang_city_temp);
            cityAdapter = null;
        } else if (provinceName.equals(arrmShowProvince[30])) {
            //云南
            result_temp = context.getResources().getStringArray(R.array.yunnan_city_temp);
            cityAdapter = null;
        } else if (provinceName.equals(arrmShowProvince[31])) {
            //香港
            result_temp = new String[0];
            cityAdapter = null;
        } else if (provinceName.equals(arrmShowProvince[32])) {
            //澳门
            result_temp = new String[0];
            cityAdapter = null;
        } else if (provinceName.equals(arrmShowProvince[33])) {
            //台湾
            result_temp = new String[0];
            cityAdapter = null;
        } else if (context.getText(R.string.other_country).equals(provinceName)) {
            // 海外
            List<String> strings = Arrays.asList(context.getResources().getStringArray(R.array.haiwai_temp));
            // Copies every overseas entry into the ArrayList, without the leading bu_xian entry.
            // Spinner position p is therefore entry p of haiwai_temp, and any selection passes
            // isOverseasRegion.
            result.addAll(strings.subList(0, strings.size()));
            // The closed view uses the app's own simple_spinner_item_other_country layout, while
            // the dropdown below uses the same platform layout as the other branches.
            cityAdapter = new ArrayAdapter(context, R.layout.simple_spinner_item_other_country, result);
            cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // The early return keeps the shared step below from prepending bu_xian or building a
            // second adapter over the same list.
            return cityAdapter;
        } else {
            // An unmatched name behaves differently from a matched Beijing name. A matched 北京 gets
            // only the leading entry, while an unknown name gets the leading entry followed by
            // every entry of beijing_city_temp.
            result_temp = context.getResources().getStringArray(R.array.beijing_city_temp);
            cityAdapter = null;
        }

        if (result_temp != null) {
            List<String> strings = Arrays.asList(result_temp);
            // Adding at index 0 of the still-empty list puts bu_xian first, and addAll then
            // appends the cities. Position 0 means no city, and position p ≥ 1 maps to
            // result_temp[p - 1]. Example: for the 广东 entry, position 4 shows
            // guangdong_city_temp[3]; for a municipality the list has a single item.
            result.add(0, context.getResources().getString(R.string.bu_xian));
            result.addAll(strings);
            // The List overload keeps this ArrayList as the adapter's backing data, so the
            // adapter's add and remove work here, unlike with createCityAdapter's array-backed
            // adapter.
            cityAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, result);
            // Specify the layout to use when the list of choices appears
            cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }
        // Each call builds its own list and adapter, so spinners never share data. A null
        // provinceName never gets here because the first equals call throws.
        return cityAdapter;
    }

}
