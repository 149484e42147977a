/*
 * Maps a profile's display name to a flag drawable. It tests the name against one country block at
 * a time in a fixed order and returns the first match, or the global flag when nothing matches.
 * Each block checks Chinese-name prefixes and case-sensitive English country names on the raw
 * name, and checks city names and two-letter codes on a lowercased copy. Because of this, an
 * earlier block can take a name that a later block would also match.
 */
package unnamed;

import com.talvinor.android.R;
import com.talvinor.android.database.Profile;

/**
 * Holds only a static lookup and keeps no state between calls.
 */
public class CountryFlagMapper {
    
    /**
     * 根据节点名称返回对应的国旗资源ID
     * 支持中文和英文名称识别
     */
    public static int getFlagResource(Profile profile) {
        // Only the display name is read, and the profile itself must be non-null, or this call
        // throws before any check.
        String name = profile.getDisplayName();
        if (name == null || name.isEmpty()) {
            return R.drawable.ic_flag_global;
        }
        
        // Lowercased once, using the default locale. Code and city checks use this copy, while
        // Chinese prefixes and English country names are matched case-sensitively against the raw
        // name.
        String nameLower = name.toLowerCase();
        
        // 香港 Hong Kong
        if (name.startsWith("香港") || name.contains("Hong Kong") || nameLower.contains("hongkong") || 
            nameLower.startsWith("hk") || nameLower.contains(" hk ") || nameLower.endsWith(" hk")) {
            return R.drawable.ic_flag_hk;
        }
        // 日本 Japan
        else if (name.startsWith("日本") || name.contains("Japan") || nameLower.startsWith("jp") || 
                 nameLower.contains(" jp ") || nameLower.endsWith(" jp") || nameLower.contains("tokyo") || nameLower.contains("osaka")) {
            return R.drawable.ic_flag_jp;
        }
        // 韩国 South Korea
        else if (name.startsWith("韩国") || name.contains("Korea") || nameLower.startsWith("kr") || 
                 nameLower.contains(" kr ") || nameLower.endsWith(" kr") || nameLower.contains("seoul")) {
            return R.drawable.ic_flag_korea;
        }
        // 新加坡 Singapore
        else if (name.startsWith("新加坡") || name.contains("Singapore") || nameLower.startsWith("sg") || 
                 nameLower.contains(" sg ") || nameLower.endsWith(" sg")) {
            return R.drawable.ic_flag_singapore;
        }
        // 美国 United States
        else if (name.startsWith("美国") || name.contains("United States") || name.contains("USA") || 
                 nameLower.startsWith("us") || nameLower.contains(" us ") || nameLower.endsWith(" us") || 
                 nameLower.contains("los angeles") || nameLower.contains("new york") || nameLower.contains("seattle") || 
                 nameLower.contains("san jose") || nameLower.contains("california") || nameLower.contains("america")) {
            return R.drawable.ic_flag_america;
        }
        // 台湾 Taiwan
        else if (name.startsWith("台湾") || name.contains("Taiwan") || nameLower.startsWith("tw") || 
                 nameLower.contains(" tw ") || nameLower.endsWith(" tw") || nameLower.contains("taipei")) {
            return R.drawable.ic_flag_tw;
        }
        
        // Europe - 欧洲
        // 德国 Germany
        else if (name.startsWith("德国") || name.startsWith("欧洲") || name.contains("Germany") || 
                 (nameLower.startsWith("de") && !nameLower.startsWith("denmark")) || nameLower.contains(" de ") || nameLower.endsWith(" de") || 
                 nameLower.contains("frankfurt") || nameLower.contains("berlin")) {
            // Names starting with 欧洲 also get this flag. Any lowercased name starting with "de",
            // except Denmark's, stops here, before later blocks are tried.
            return R.drawable.ic_flag_germany;
        }
        // 英国 United Kingdom
        else if (name.startsWith("英国") || name.contains("United Kingdom") || name.contains("UK") || 
                 nameLower.contains("london") || nameLower.contains("britain")) {
            return R.drawable.ic_flag_uk;
        }
        // 法国 France
        else if (name.startsWith("法国") || name.contains("France") || nameLower.startsWith("fr") || 
                 nameLower.contains(" fr ") || nameLower.endsWith(" fr") || nameLower.contains("paris")) {
            return R.drawable.ic_flag_fr;
        }
        
        // North America - 北美
        // 加拿大 Canada
        else if (name.startsWith("加拿大") || name.contains("Canada") || nameLower.startsWith("ca") || 
                 nameLower.contains(" ca ") || nameLower.endsWith(" ca") || nameLower.contains("toronto") || nameLower.contains("vancouver")) {
            return R.drawable.ic_flag_ca;
        }
        
        // Oceania - 大洋洲
        // 澳大利亚/澳洲 Australia
        else if (name.startsWith("澳大利亚") || name.startsWith("澳洲") || name.contains("Australia") || 
                 (nameLower.startsWith("au") && !nameLower.startsWith("austria") && !nameLower.startsWith("auckland")) || nameLower.contains(" au ") || nameLower.endsWith(" au") || 
                 nameLower.contains("sydney") || nameLower.contains("melbourne")) {
            // This block runs before Austria and New Zealand, and any lowercased name starting
            // with "au", except Austria's and Auckland's, resolves here.
            return R.drawable.ic_flag_au;
        }
        
        // Other Countries - 其他
        // 荷兰 Netherlands
        else if (name.startsWith("荷兰") || name.contains("Netherlands") || nameLower.startsWith("nl") || 
                 nameLower.contains(" nl ") || nameLower.endsWith(" nl") || nameLower.contains("amsterdam")) {
            return R.drawable.ic_flag_nl;
        }
        // 俄罗斯 Russia
        else if (name.startsWith("俄罗斯") || name.contains("Russia") || nameLower.startsWith("ru") || 
                 nameLower.contains(" ru ") || nameLower.endsWith(" ru") || nameLower.contains("moscow")) {
            return R.drawable.ic_flag_ru;
        }
        // 印度 India
        else if ((name.startsWith("印度") && !name.startsWith("印度尼西亚")) || name.contains("India") || (nameLower.startsWith("in") && !nameLower.startsWith("indonesia")) || 
                 nameLower.contains("mumbai") || nameLower.contains("bangalore")) {
            // The code "in" is checked only as a prefix, never as a separate word, so any name
            // beginning with "in", except Indonesia's, lands here.
            return R.drawable.ic_flag_in;
        }
        // 巴西 Brazil
        else if (name.startsWith("巴西") || name.contains("Brazil") || (nameLower.startsWith("br") && !nameLower.startsWith("brussels")) || 
                 nameLower.contains(" br ") || nameLower.endsWith(" br") || nameLower.contains("sao paulo")) {
            return R.drawable.ic_flag_br;
        }
        // 泰国 Thailand
        else if (name.startsWith("泰国") || name.contains("Thailand") || nameLower.startsWith("th") || 
                 nameLower.contains(" th ") || nameLower.endsWith(" th") || nameLower.contains("bangkok")) {
            return R.drawable.ic_flag_th;
        }
        // 越南 Vietnam
        else if (name.startsWith("越南") || name.contains("Vietnam") || nameLower.startsWith("vn") || 
                 nameLower.contains(" vn ") || nameLower.endsWith(" vn")) {
            return R.drawable.ic_flag_vn;
        }
        // 菲律宾 Philippines
        else if (name.startsWith("菲律宾") || name.contains("Philippines") || nameLower.startsWith("ph") || 
                 nameLower.contains(" ph ") || nameLower.endsWith(" ph") || nameLower.contains("manila")) {
            return R.drawable.ic_flag_ph;
        }
        // 马来西亚 Malaysia
        else if (name.startsWith("马来西亚") || name.contains("Malaysia") || nameLower.startsWith("my") || 
                 nameLower.contains(" my ") || nameLower.endsWith(" my")) {
            return R.drawable.ic_flag_my;
        }
        // 印尼/印度尼西亚 Indonesia
        else if (name.startsWith("印尼") || name.startsWith("印度尼西亚") || name.contains("Indonesia") || 
                 nameLower.startsWith("id") || nameLower.contains(" id ") || nameLower.endsWith(" id") || nameLower.contains("jakarta")) {
            return R.drawable.ic_flag_id;
        }
        // 土耳其 Turkey
        else if (name.startsWith("土耳其") || name.contains("Turkey") || nameLower.startsWith("tr") || 
                 nameLower.contains(" tr ") || nameLower.endsWith(" tr") || nameLower.contains("istanbul")) {
            return R.drawable.ic_flag_tr;
        }
        // 意大利 Italy
        else if (name.startsWith("意大利") || name.contains("Italy") || nameLower.startsWith("it") || 
                 nameLower.contains(" it ") || nameLower.endsWith(" it") || nameLower.contains("milan") || nameLower.contains("rome")) {
            return R.drawable.ic_flag_it;
        }
        // 西班牙 Spain
        else if (name.startsWith("西班牙") || name.contains("Spain") || nameLower.startsWith("es") || 
                 nameLower.contains(" es ") || nameLower.endsWith(" es") || nameLower.contains("madrid")) {
            return R.drawable.ic_flag_es;
        }
        // 波兰 Poland
        else if (name.startsWith("波兰") || name.contains("Poland") || nameLower.startsWith("pl") || 
                 nameLower.contains(" pl ") || nameLower.endsWith(" pl") || nameLower.contains("warsaw")) {
            return R.drawable.ic_flag_pl;
        }
        // 瑞典 Sweden
        else if (name.startsWith("瑞典") || name.contains("Sweden") || nameLower.startsWith("se") || 
                 nameLower.contains(" se ") || nameLower.endsWith(" se") || nameLower.contains("stockholm")) {
            return R.drawable.ic_flag_se;
        }
        // 瑞士 Switzerland
        else if (name.startsWith("瑞士") || name.contains("Switzerland") || (nameLower.startsWith("ch") && !nameLower.startsWith("chile")) || 
                 nameLower.contains(" ch ") || nameLower.endsWith(" ch") || nameLower.contains("zurich")) {
            return R.drawable.ic_flag_ch;
        }
        // 以色列 Israel
        else if (name.startsWith("以色列") || name.contains("Israel") || nameLower.startsWith("il") || 
                 nameLower.contains(" il ") || nameLower.endsWith(" il") || nameLower.contains("tel aviv")) {
            return R.drawable.ic_flag_il;
        }
        // 阿联酋 UAE
        else if (name.startsWith("阿联酋") || name.contains("UAE") || name.contains("Dubai") || 
                 nameLower.contains("dubai") || nameLower.contains("emirates")) {
            return R.drawable.ic_flag_ae;
        }
        // 阿根廷 Argentina
        else if (name.startsWith("阿根廷") || name.contains("Argentina") || nameLower.startsWith("ar") || 
                 nameLower.contains(" ar ") || nameLower.endsWith(" ar")) {
            return R.drawable.ic_flag_ar;
        }
        // 墨西哥 Mexico
        else if (name.startsWith("墨西哥") || name.contains("Mexico") || nameLower.startsWith("mx") || 
                 nameLower.contains(" mx ") || nameLower.endsWith(" mx")) {
            return R.drawable.ic_flag_mx;
        }
        // 南非 South Africa
        else if (name.startsWith("南非") || name.contains("South Africa") || nameLower.startsWith("za") || 
                 nameLower.contains(" za ") || nameLower.endsWith(" za") || nameLower.contains("johannesburg")) {
            return R.drawable.ic_flag_za;
        }
        // 新西兰 New Zealand
        else if (name.startsWith("新西兰") || name.contains("New Zealand") || nameLower.startsWith("nz") || 
                 nameLower.contains(" nz ") || nameLower.endsWith(" nz") || nameLower.contains("auckland")) {
            return R.drawable.ic_flag_nz;
        }
        // 爱尔兰 Ireland
        else if (name.startsWith("爱尔兰") || name.contains("Ireland") || nameLower.startsWith("ie") || 
                 nameLower.contains(" ie ") || nameLower.endsWith(" ie") || nameLower.contains("dublin")) {
            return R.drawable.ic_flag_ie;
        }
        // 比利时 Belgium
        else if (name.startsWith("比利时") || name.contains("Belgium") || nameLower.startsWith("be") || 
                 nameLower.contains(" be ") || nameLower.endsWith(" be") || nameLower.contains("brussels")) {
            return R.drawable.ic_flag_be;
        }
        // 奥地利 Austria
        else if (name.startsWith("奥地利") || name.contains("Austria") || nameLower.startsWith("at") || 
                 nameLower.contains(" at ") || nameLower.endsWith(" at") || nameLower.contains("vienna")) {
            return R.drawable.ic_flag_at;
        }
        // 葡萄牙 Portugal
        else if (name.startsWith("葡萄牙") || name.contains("Portugal") || nameLower.startsWith("pt") || 
                 nameLower.contains(" pt ") || nameLower.endsWith(" pt") || nameLower.contains("lisbon")) {
            return R.drawable.ic_flag_pt;
        }
        // 挪威 Norway
        else if (name.startsWith("挪威") || name.contains("Norway") || nameLower.startsWith("no") || 
                 nameLower.contains("oslo")) {
            return R.drawable.ic_flag_no;
        }
        // 丹麦 Denmark
        else if (name.startsWith("丹麦") || name.contains("Denmark") || nameLower.startsWith("dk") || 
                 nameLower.contains(" dk ") || nameLower.endsWith(" dk") || nameLower.contains("copenhagen")) {
            return R.drawable.ic_flag_dk;
        }
        // 芬兰 Finland
        else if (name.startsWith("芬兰") || name.contains("Finland") || nameLower.startsWith("fi") || 
                 nameLower.contains(" fi ") || nameLower.endsWith(" fi") || nameLower.contains("helsinki")) {
            return R.drawable.ic_flag_fi;
        }
        // 智利 Chile
        else if (name.startsWith("智利") || name.contains("Chile") || nameLower.startsWith("cl") || 
                 nameLower.contains(" cl ") || nameLower.endsWith(" cl") || nameLower.contains("santiago")) {
            return R.drawable.ic_flag_cl;
        }
        // 哥伦比亚 Colombia
        else if (name.startsWith("哥伦比亚") || name.contains("Colombia") || nameLower.startsWith("co") || 
                 nameLower.contains("bogota")) {
            return R.drawable.ic_flag_co;
        }
        // 秘鲁 Peru
        else if (name.startsWith("秘鲁") || name.contains("Peru") || nameLower.startsWith("pe") || 
                 nameLower.contains(" pe ") || nameLower.endsWith(" pe") || nameLower.contains("lima")) {
            return R.drawable.ic_flag_pe;
        }
        
        // Reached when every block fails, for example for a name made only of digits, such as
        // "01".
        return R.drawable.ic_flag_global;
    }
}
