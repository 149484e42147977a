/*
 * Infers a country or region for each V2Board proxy profile by matching keywords and short codes
 * in its name, and picks one profile to connect through according to the node selection mode
 * stored in ProxyPreferences. getAvailableProfiles supplies the candidates from ProfileManager,
 * and detectRegion feeds grouping, filtering, counting and minimum cached latency. selectProfile
 * reads the stored mode and either narrows the candidates to one region, looks up one stored node
 * id, or uses the whole list. It then hands them to selectFastest, which tries RealLatencyTester's
 * ranking, then a quick availability test, then a random pick. The set*Mode methods write the mode
 * together with its region and node id, and selectProfile reads those same preference fields
 * later.
 */
package unnamed

import android.content.Context
import android.util.Log
import com.talvinor.android.database.Profile
import com.talvinor.android.database.ProfileManager

/**
 * NodeRegionManager - 节点地域筛选管理器
 * 
 * 选择策略：
 * - 智能优选：用缓存延迟选最快，无缓存则测试
 * - 特定地域：该地域内用缓存延迟选最快，无缓存则测试
 * - 特定节点：使用指定节点，找不到时按智能优选
 */
object NodeRegionManager {

    // ================= 地域枚举 =================
    
    enum class Region(val code: String, val localName: String, val englishName: String) {
        /**
         * Each constant carries a two-letter code, a Chinese name and an English name.
         * groupByRegion sorts by declaration order, so moving a constant changes the order of
         * grouped output.
         */
        HK("HK", "香港", "Hong Kong"),
        TW("TW", "台湾", "Taiwan"),
        JP("JP", "日本", "Japan"),
        SG("SG", "新加坡", "Singapore"),
        KR("KR", "韩国", "South Korea"),
        US("US", "美国", "United States"),
        UK("UK", "英国", "United Kingdom"),
        DE("DE", "德国", "Germany"),
        FR("FR", "法国", "France"),
        NL("NL", "荷兰", "Netherlands"),
        AU("AU", "澳大利亚", "Australia"),
        CA("CA", "加拿大", "Canada"),
        RU("RU", "俄罗斯", "Russia"),
        IN("IN", "印度", "India"),
        TR("TR", "土耳其", "Turkey"),
        PH("PH", "菲律宾", "Philippines"),
        TH("TH", "泰国", "Thailand"),
        VN("VN", "越南", "Vietnam"),
        MY("MY", "马来西亚", "Malaysia"),
        ID("ID", "印尼", "Indonesia"),
        BR("BR", "巴西", "Brazil"),
        AR("AR", "阿根廷", "Argentina"),
        MX("MX", "墨西哥", "Mexico"),
        ZA("ZA", "南非", "South Africa"),
        AE("AE", "阿联酋", "UAE"),
        IL("IL", "以色列", "Israel"),
        PL("PL", "波兰", "Poland"),
        IT("IT", "意大利", "Italy"),
        ES("ES", "西班牙", "Spain"),
        SE("SE", "瑞典", "Sweden"),
        CH("CH", "瑞士", "Switzerland"),
        NO("NO", "挪威", "Norway"),
        FI("FI", "芬兰", "Finland"),
        DK("DK", "丹麦", "Denmark"),
        AT("AT", "奥地利", "Austria"),
        BE("BE", "比利时", "Belgium"),
        PT("PT", "葡萄牙", "Portugal"),
        IE("IE", "爱尔兰", "Ireland"),
        NZ("NZ", "新西兰", "New Zealand"),
        CL("CL", "智利", "Chile"),
        CO("CO", "哥伦比亚", "Colombia"),
        PE("PE", "秘鲁", "Peru"),
        /**
         * Fallback for codes fromCode cannot match and for names detectRegion cannot classify. It
         * is declared last, so it sorts after every real region in groupByRegion.
         */
        OTHER("OTHER", "其他", "Other");

        companion object {
            /**
             * Matches the stored code case-insensitively, so "hk" gives HK. An empty string or an
             * unlisted code such as "GB" gives OTHER, because the United Kingdom is stored as
             * "UK".
             */
            fun fromCode(code: String): Region {
                return values().find { it.code.equals(code, ignoreCase = true) } ?: OTHER
            }
        }
    }

    // ================= 模式判断 =================
    
    fun isFreeMode(): Boolean = ProxyPreferences.instance.nodeSelectMode == "free"
    
    // ================= 地域识别 =================
    
    fun detectRegion(nodeName: String): Region {
        // English keywords are tested against this lowercased copy, so "Tokyo" matches "tokyo".
        // Chinese keywords and the regexes are tested against the untouched name, and the regexes
        // ignore case themselves.
        val lowerName = nodeName.lowercase()
        
        // Branches are tested top to bottom and the first match wins, so moving a branch can
        // reclassify names that satisfy two of them. The code patterns need a letter or digit
        // directly after the two-letter code, at the start of the name or after "-" or "_". For
        // example, "hk01" and "node_jp2" match, but "HK-01" and "HK 01" do not and fall through to
        // the later branches.
        return when {
            nodeName.contains("香港") || lowerName.contains("hongkong") || lowerName.contains("hong kong") || 
            Regex("[-_]hk[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) ||
            Regex("^hk[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) -> Region.HK
            
            nodeName.contains("台湾") || nodeName.contains("台灣") || lowerName.contains("taiwan") ||
            Regex("[-_]tw[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) ||
            Regex("^tw[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) -> Region.TW
            
            nodeName.contains("日本") || lowerName.contains("japan") || lowerName.contains("tokyo") || 
            lowerName.contains("osaka") ||
            Regex("[-_]jp[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) ||
            Regex("^jp[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) -> Region.JP
            
            nodeName.contains("新加坡") || lowerName.contains("singapore") || 
            Regex("[-_]sg[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) ||
            Regex("^sg[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) -> Region.SG
            
            nodeName.contains("韩国") || nodeName.contains("韓國") || lowerName.contains("korea") ||
            lowerName.contains("seoul") || 
            Regex("[-_]kr[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) ||
            Regex("^kr[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) -> Region.KR
            
            nodeName.contains("美国") || nodeName.contains("美國") || lowerName.contains("united states") ||
            lowerName.contains("america") || lowerName.contains("los angeles") || 
            lowerName.contains("new york") || lowerName.contains("seattle") || lowerName.contains("chicago") ||
            Regex("[-_]us[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) ||
            Regex("^us[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) -> Region.US
            
            nodeName.contains("英国") || nodeName.contains("英國") || lowerName.contains("united kingdom") ||
            lowerName.contains("london") || lowerName.contains("britain") ||
            Regex("[-_]uk[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) ||
            Regex("^uk[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) -> Region.UK
            
            nodeName.contains("德国") || nodeName.contains("德國") || lowerName.contains("germany") ||
            lowerName.contains("frankfurt") ||
            Regex("[-_]de[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) ||
            Regex("^de[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) -> Region.DE
            
            nodeName.contains("法国") || nodeName.contains("法國") || lowerName.contains("france") ||
            lowerName.contains("paris") ||
            Regex("[-_]fr[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) ||
            Regex("^fr[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) -> Region.FR
            
            nodeName.contains("荷兰") || nodeName.contains("荷蘭") || lowerName.contains("netherlands") ||
            lowerName.contains("amsterdam") ||
            Regex("[-_]nl[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) ||
            Regex("^nl[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) -> Region.NL
            
            nodeName.contains("澳大利亚") || nodeName.contains("澳洲") || lowerName.contains("australia") ||
            lowerName.contains("sydney") || lowerName.contains("melbourne") ||
            Regex("[-_]au[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) ||
            Regex("^au[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) -> Region.AU
            
            nodeName.contains("加拿大") || lowerName.contains("canada") || lowerName.contains("toronto") ||
            lowerName.contains("vancouver") ||
            Regex("[-_]ca[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) ||
            Regex("^ca[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) -> Region.CA
            
            nodeName.contains("俄罗斯") || nodeName.contains("俄羅斯") || lowerName.contains("russia") ||
            lowerName.contains("moscow") ||
            Regex("[-_]ru[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) ||
            Regex("^ru[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) -> Region.RU
            
            // This branch checks the code only after "-" or "_". A name that merely starts with
            // "in" followed by a letter or digit is not matched here. The Indonesia and Norway
            // branches are built the same way.
            nodeName.contains("印度") || lowerName.contains("india") || lowerName.contains("mumbai") ||
            Regex("[-_]in[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) -> Region.IN
            
            nodeName.contains("土耳其") || lowerName.contains("turkey") || lowerName.contains("istanbul") ||
            Regex("[-_]tr[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) ||
            Regex("^tr[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) -> Region.TR
            
            nodeName.contains("菲律宾") || nodeName.contains("菲律賓") || lowerName.contains("philippines") ||
            lowerName.contains("manila") ||
            Regex("[-_]ph[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) ||
            Regex("^ph[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) -> Region.PH
            
            nodeName.contains("泰国") || nodeName.contains("泰國") || lowerName.contains("thailand") ||
            lowerName.contains("bangkok") ||
            Regex("[-_]th[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) ||
            Regex("^th[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) -> Region.TH
            
            nodeName.contains("越南") || lowerName.contains("vietnam") ||
            Regex("[-_]vn[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) ||
            Regex("^vn[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) -> Region.VN
            
            nodeName.contains("马来西亚") || nodeName.contains("馬來西亞") || lowerName.contains("malaysia") ||
            lowerName.contains("kuala") ||
            Regex("[-_]my[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) ||
            Regex("^my[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) -> Region.MY
            
            nodeName.contains("印尼") || nodeName.contains("印度尼西亚") || lowerName.contains("indonesia") ||
            Regex("[-_]id[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) -> Region.ID
            
            nodeName.contains("巴西") || lowerName.contains("brazil") || lowerName.contains("sao paulo") ||
            Regex("[-_]br[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) ||
            Regex("^br[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) -> Region.BR
            
            nodeName.contains("阿根廷") || lowerName.contains("argentina") || lowerName.contains("buenos") ||
            Regex("[-_]ar[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) ||
            Regex("^ar[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) -> Region.AR
            
            nodeName.contains("墨西哥") || lowerName.contains("mexico") ||
            Regex("[-_]mx[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) ||
            Regex("^mx[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) -> Region.MX
            
            nodeName.contains("南非") || lowerName.contains("south africa") || lowerName.contains("johannesburg") ||
            Regex("[-_]za[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) ||
            Regex("^za[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) -> Region.ZA
            
            nodeName.contains("阿联酋") || nodeName.contains("迪拜") || lowerName.contains("uae") ||
            lowerName.contains("dubai") ||
            Regex("[-_]ae[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) ||
            Regex("^ae[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) -> Region.AE
            
            nodeName.contains("以色列") || lowerName.contains("israel") || lowerName.contains("tel aviv") ||
            Regex("[-_]il[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) ||
            Regex("^il[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) -> Region.IL
            
            nodeName.contains("波兰") || nodeName.contains("波蘭") || lowerName.contains("poland") ||
            lowerName.contains("warsaw") ||
            Regex("[-_]pl[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) ||
            Regex("^pl[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) -> Region.PL
            
            nodeName.contains("意大利") || lowerName.contains("italy") || lowerName.contains("rome") ||
            lowerName.contains("milan") ||
            Regex("[-_]it[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) ||
            Regex("^it[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) -> Region.IT
            
            nodeName.contains("西班牙") || lowerName.contains("spain") || lowerName.contains("madrid") ||
            Regex("[-_]es[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) ||
            Regex("^es[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) -> Region.ES
            
            nodeName.contains("瑞典") || lowerName.contains("sweden") || lowerName.contains("stockholm") ||
            Regex("[-_]se[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) ||
            Regex("^se[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) -> Region.SE
            
            nodeName.contains("瑞士") || lowerName.contains("switzerland") || lowerName.contains("zurich") ||
            Regex("[-_]ch[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) ||
            Regex("^ch[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) -> Region.CH
            
            nodeName.contains("挪威") || lowerName.contains("norway") || lowerName.contains("oslo") ||
            Regex("[-_]no[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) -> Region.NO
            
            nodeName.contains("芬兰") || nodeName.contains("芬蘭") || lowerName.contains("finland") ||
            lowerName.contains("helsinki") ||
            Regex("[-_]fi[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) ||
            Regex("^fi[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) -> Region.FI
            
            nodeName.contains("丹麦") || nodeName.contains("丹麥") || lowerName.contains("denmark") ||
            lowerName.contains("copenhagen") ||
            Regex("[-_]dk[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) ||
            Regex("^dk[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) -> Region.DK
            
            nodeName.contains("奥地利") || nodeName.contains("奧地利") || lowerName.contains("austria") ||
            lowerName.contains("vienna") ||
            Regex("[-_]at[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) ||
            Regex("^at[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) -> Region.AT
            
            nodeName.contains("比利时") || nodeName.contains("比利時") || lowerName.contains("belgium") ||
            lowerName.contains("brussels") ||
            Regex("[-_]be[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) ||
            Regex("^be[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) -> Region.BE
            
            nodeName.contains("葡萄牙") || lowerName.contains("portugal") || lowerName.contains("lisbon") ||
            Regex("[-_]pt[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) ||
            Regex("^pt[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) -> Region.PT
            
            nodeName.contains("爱尔兰") || nodeName.contains("愛爾蘭") || lowerName.contains("ireland") ||
            lowerName.contains("dublin") ||
            Regex("[-_]ie[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) ||
            Regex("^ie[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) -> Region.IE
            
            nodeName.contains("新西兰") || nodeName.contains("新西蘭") || lowerName.contains("new zealand") ||
            lowerName.contains("auckland") ||
            Regex("[-_]nz[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) ||
            Regex("^nz[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) -> Region.NZ
            
            nodeName.contains("智利") || lowerName.contains("chile") || lowerName.contains("santiago") ||
            Regex("[-_]cl[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) ||
            Regex("^cl[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) -> Region.CL
            
            nodeName.contains("哥伦比亚") || nodeName.contains("哥倫比亞") || lowerName.contains("colombia") ||
            lowerName.contains("bogota") ||
            Regex("[-_]co[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) ||
            Regex("^co[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) -> Region.CO
            
            nodeName.contains("秘鲁") || nodeName.contains("秘魯") || lowerName.contains("peru") ||
            lowerName.contains("lima") ||
            Regex("[-_]pe[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) ||
            Regex("^pe[a-z0-9]", RegexOption.IGNORE_CASE).containsMatchIn(nodeName) -> Region.PE
            
            else -> Region.OTHER
        }
    }

    // ================= 节点分组 =================
    
    fun getAvailableProfiles(): List<Profile> {
        // Keeps only profiles of type "V2Board" that have a non-blank url and a totalTraffic above
        // zero. A null list from ProfileManager becomes an empty list, so callers can test isEmpty
        // without a null check.
        return ProfileManager.getAllProfiles()?.filter { 
            it.type == "V2Board" && it.url.isNotBlank() && it.totalTraffic > 0 
        } ?: emptyList()
    }
    
    fun groupByRegion(profiles: List<Profile>): Map<Region, List<Profile>> {
        // detectRegion runs once per profile. toSortedMap keys the result by enum ordinal, so
        // iteration follows the Region declaration order (HK first, OTHER last) and not the order
        // the profiles arrived in.
        return profiles.groupBy { detectRegion(it.name) }
            .toSortedMap(compareBy { it.ordinal })
    }
    
    fun filterByRegion(region: Region, profiles: List<Profile>?): List<Profile> {
        // Passing null re-reads the filtered profile list through getAvailableProfiles. Passing an
        // empty list is kept as is and yields an empty result.
        val allProfiles = profiles ?: getAvailableProfiles()
        return allProfiles.filter { detectRegion(it.name) == region }
    }
    
    fun getTopRegions(profiles: List<Profile>, count: Int): List<Pair<Region, Int>> {
        // OTHER is left out of the counts. sortedByDescending is stable, so regions with equal
        // counts keep the order in which groupBy first met them. Example: 3 HK, 5 JP and 1 US with
        // count 2 gives [(JP, 5), (HK, 3)]. A count larger than the number of regions returns them
        // all, and a negative count makes take throw.
        return profiles.groupBy { detectRegion(it.name) }
            .filterKeys { it != Region.OTHER }
            .map { (region, nodes) -> region to nodes.size }
            .sortedByDescending { it.second }
            .take(count)
    }

    // ================= 节点选择（核心逻辑）=================
    
    /**
     * 选择代理节点
     */
    suspend fun selectProfile(context: Context?): Profile? {
        val profiles = getAvailableProfiles()
        // With no eligible profiles nothing is tested and the caller gets null.
        if (profiles.isEmpty()) return null
        
        // Only "region" and "specific" get their own branch. Every other stored value, including
        // "smart" and "free" as written by the setters, uses selectFastest over all profiles.
        return when (ProxyPreferences.instance.nodeSelectMode) {
            "region" -> {
                // An empty or unknown stored region code becomes OTHER, so the search then covers
                // only the nodes that detectRegion could not classify. If the region has no nodes,
                // selectInRegion returns null and no other region is tried.
                val region = Region.fromCode(ProxyPreferences.instance.selectedRegion)
                selectInRegion(region, profiles, context)
            }
            "specific" -> {
                val nodeId = ProxyPreferences.instance.selectedNodeId
                // The stored id is looked up only among the filtered profiles. A node that was
                // deleted, or that no longer passes getAvailableProfiles, falls back to the
                // fastest node from the whole list.
                profiles.find { it.id == nodeId } 
                    ?: selectFastest(profiles, context)
            }
            else -> selectFastest(profiles, context)
        }
    }
    
    /**
     * 在指定地域选择最快节点
     */
    suspend fun selectInRegion(region: Region, profiles: List<Profile>, context: Context?): Profile? {
        // Filters the given list by region and delegates to selectFastest. An empty filter result
        // reaches selectFastest's empty check and returns null.
        val nodes = filterByRegion(region, profiles)
        return selectFastest(nodes, context)
    }
    
    /**
     * 选择最快节点
     * 策略：
     * 1. 优先使用缓存延迟
     * 2. 无缓存时：快速测试节点
     * 3. 无 context 或测试未找到可用节点时随机选择
     */
    suspend fun selectFastest(
        nodes: List<Profile>,
        context: Context? = null,
        skipTest: Boolean = false
    ): Profile? {
        // Returning early here also guarantees that the random() fallbacks below never see an
        // empty list.
        if (nodes.isEmpty()) return null
        
        if (!skipTest) {
            // Takes the first entry of RealLatencyTester's ranked pairs and returns its profile.
            // When skipTest is true, or the ranking comes back empty, control moves on to the
            // context check and the quick test.
            val ranked = RealLatencyTester.rankProfilesByLatency(nodes)
            if (ranked.isNotEmpty()) {
                return ranked.first().first
            }
        }
        
        // The quick test needs a Context. Without one, a uniformly random node is returned and no
        // test is run.
        if (context == null) {
            Log.w("NodeRegionManager", "selectFastest: no context for testing, returning random node")
            return nodes.random()
        }
        
        // Runs RealLatencyTester's availability search with the given tuning arguments. If it
        // yields no node, the fallback is a random pick from the same list, so a non-empty input
        // always returns some profile.
        return RealLatencyTester.findFirstAvailableNode(context, nodes, 2, 8, 3000) ?: run {
            Log.w("NodeRegionManager", "selectFastest: quick test found no available nodes")
            Log.w("NodeRegionManager", "selectFastest: no context for testing, returning random node")
            nodes.random()
        }
    }

    // ================= 配置设置 =================
    
    fun setFreeMode() {
        // Clears the region and node id along with the mode, so the later region or specific
        // branches never see stale values. isFreeMode checks only this mode string.
        ProxyPreferences.instance.nodeSelectMode = "free"
        ProxyPreferences.instance.selectedRegion = ""
        ProxyPreferences.instance.selectedNodeId = 0L
    }
    
    /**
     * Resets the region and node id the same way as setFreeMode, so selectProfile's default branch
     * picks from all profiles.
     */
    fun setSmartMode() {
        ProxyPreferences.instance.nodeSelectMode = "smart"
        ProxyPreferences.instance.selectedRegion = ""
        ProxyPreferences.instance.selectedNodeId = 0L
    }
    
    fun setRegionMode(region: Region) {
        // Stores the enum code, which fromCode reads back in selectProfile. The node id is
        // cleared, so a later switch to "specific" needs an explicit id.
        ProxyPreferences.instance.nodeSelectMode = "region"
        ProxyPreferences.instance.selectedRegion = region.code
        ProxyPreferences.instance.selectedNodeId = 0L
    }
    
    fun setSpecificMode(nodeId: Long) {
        ProxyPreferences.instance.nodeSelectMode = "specific"
        // Unlike the other setters, this leaves selectedRegion unchanged. The previous region
        // value stays in preferences, but selectProfile ignores it in this mode.
        ProxyPreferences.instance.selectedNodeId = nodeId
    }

    // ================= 延迟缓存 =================
    
    fun getCachedLatency(nodeId: Long): Long? {
        // Thin delegate to RealLatencyTester's per-id cache. It returns null when that cache has
        // nothing for the id.
        return RealLatencyTester.getCachedLatency(nodeId)
    }
    
    fun recordLatency(nodeId: Long, latency: Long) {
        // Writes through to the same RealLatencyTester cache that getCachedLatency and
        // getMinLatency read.
        RealLatencyTester.cacheLatency(nodeId, latency)
    }
    
    fun getMinLatency(region: Region, profiles: List<Profile>?): Long? {
        val targetProfiles = filterByRegion(region, profiles)
        
        // Nodes without a cached value are dropped, and non-positive values are discarded as well.
        // For example, cached values 120, 0 and 85 plus one uncached node give 85. Null means no
        // node in the region has a positive cached latency, and a null profiles argument uses
        // getAvailableProfiles.
        return targetProfiles.mapNotNull { getCachedLatency(it.id) }
            .filter { it > 0 }
            .minOrNull()
    }
}
