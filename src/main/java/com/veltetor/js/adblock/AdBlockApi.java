/*
 * Decides whether a request URL is an ad, whether a page host is whitelisted, and which JavaScript
 * to inject into a page to hide or click ad elements; one shared instance holds all rule indexes.
 * Rule files come from bundled assets or downloaded streams and are copied into app-private
 * storage before the load methods parse them into in-memory maps. URL rules are converted to regex
 * text and indexed by 8-character windows, and a lookup slides the same window over the converted
 * request URL and tests each hit with Jakarta ORO Perl5 regexes. Extension rules keyed by a URL
 * substring become DOM statements wrapped in a timer-driven script module, and host-keyed entries
 * from the rule database add a helper call per stored pair. The rule maps are only filled, never
 * emptied; reset drops the instance, so a fresh one must be loaded again.
 */
package com.veltetor.js.adblock;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Pair;

import com.veltetor.database.AdBlockRuleDatabase;
import com.veltetor.js.model.Adrule;
import com.veltetor.utils.Logger;
import com.veltetor.utils.MultiValueMap;
import com.veltetor.webframe.UrlUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternMatcherInput;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

public class AdBlockApi {
    private static AdBlockApi instance = null;
    /**
     * Regex strings whose 8-character windows start with '*', keyed and valued by the regex
     * itself; an entry is removed again when the same rule also claimed more than one plain
     * window.
     */
    private HashMap<String, String> wildcardRules = new HashMap();
    /**
     * Maps an 8-character window of a rule's regex text to that regex; the first rule to claim a
     * window keeps it, and later rules with the same window are not indexed under it.
     */
    private HashMap<String, String> tokenRules = new HashMap();
    /**
     * Maps a window to the option string of its rule ("uri" or "fulluri", plus any text after
     * '$'), read by isBlockedByRule for the third-party and "domain=~" checks.
     */
    private HashMap<String, String> ruleOptions = new HashMap();
    /**
     * Strings already counted by markCalculated, so each is counted only once until
     * clearCalculated runs.
     */
    private ArrayList<String> calculatedUrls = new ArrayList();
    /**
     * Element-hiding selectors per domain; several selectors for one domain are joined into one
     * string with " , ".
     */
    private HashMap<String, String> domainRules = new HashMap();
    /**
     * Per-URL answers "1" (ad) or "0" (not an ad), keyed by the request URL alone, so the first
     * computed answer for a URL is returned on every later call.
     */
    private HashMap<String, String> resultCache = new HashMap();
    /**
     * Hosts from the whitelist file; duplicates are kept, and lookups compare whole host strings.
     */
    private ArrayList<String> whiteDomains = new ArrayList();
    /**
     * URL substring key to the extension rules for it, in the order their lines appeared in the
     * file.
     */
    private ConcurrentHashMap<String, ArrayList<AdBlockApi.ExtRule>> extRules = new ConcurrentHashMap();

    public AdBlockApi() {
    }

    /**
     * Lazily creates the shared instance on the first call and returns the same one afterwards.
     */
    public static AdBlockApi getInstance() {
        if(instance == null) {
            instance = new AdBlockApi();
        }

        return instance;
    }

    /**
     * The next getInstance call builds an empty instance, so every load method has to run again
     * before lookups find anything.
     */
    public static void reset() {
        instance = null;
    }

    /**
     * Copies all three bundled rule files over whatever is stored under those names, including
     * downloaded updates; stored versions are left unchanged because no Adrule is passed. A null
     * context does nothing.
     */
    public void loadAssetRules(Context context) {
        if(context != null) {
            this.copyAsset(context, "js/libadblockrules.txt");
            this.copyAsset(context, "js/libadblockextrules.txt");
            this.copyAsset(context, "js/libadwhitedomainrules.txt");
        }

    }

    /**
     * The stored name is the part after the first '/', so "js/libadblockrules.txt" becomes
     * "libadblockrules.txt", the same name the load methods open. IO errors are logged and
     * swallowed.
     */
    private void copyAsset(Context context, String path) {
        if(context != null && !TextUtils.isEmpty(path)) {
            AssetManager assetManager = context.getAssets();

            try {
                InputStream inputSteam = assetManager.open(path);
                String filename = path.substring(path.indexOf("/") + 1);
                this.writeRuleFile(context, filename, inputSteam, (Adrule)null);
            } catch (IOException e) {
                Logger.verbose("AdBlockApi", "" + e.getMessage());
            }

        }
    }

    /**
     * The rule's name picks the target file; a name getRuleFileName does not know gives a null
     * file name, and writeRuleFile then writes nothing. IO errors reach the caller.
     */
    public void updateRule(Context context, InputStream inputSteam, Adrule adrule) throws IOException {
        if(context != null && adrule != null && inputSteam != null) {
            String filename = this.getRuleFileName(adrule.getName());
            this.writeRuleFile(context, filename, inputSteam, adrule);
        }

    }

    /**
     * MODE_PRIVATE replaces any existing file. Lines are rewritten with the
     * platform line separator. The version is recorded only after the whole copy succeeds, so a
     * failed copy keeps the old version.
     */
    private void writeRuleFile(Context context, String filename, InputStream inputSteam, Adrule adrule) throws IOException {
        // An empty file name or missing stream skips both the copy and the version update.
        if(!TextUtils.isEmpty(filename) && inputSteam != null) {
            InputStreamReader inputStreamReader = new InputStreamReader(inputSteam);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            try {
                // openFileOutput writes into the app's private files directory, the place
                // openFileInput reads from in the load methods.
                OutputStream fileOutputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(fileOutputStream));
                try {
                    String line;
                    while((line = bufferedReader.readLine()) != null) {
                        bufferedWriter.write(line);
                        bufferedWriter.newLine();
                        bufferedWriter.flush();
                    }
                } finally {
                    bufferedWriter.close();
                    fileOutputStream.close();
                }
            } finally {
                // Runs even when writing fails, so the source stream is closed before the
                // exception leaves the method.
                inputSteam.close();
                bufferedReader.close();
            }

            if(adrule != null) {
                this.updateRuleVersion(adrule);
            }
        }

    }

    /**
     * Stores the version in the preference slot for the three known rule names; any other name is
     * ignored.
     */
    private void updateRuleVersion(Adrule rule) {
        String name;
        if(rule != null) {
            name = rule.getName();
            String version = rule.getVersion();
            if(TextUtils.equals("abp_rule", name)) {
                AdblockPrefs.setAbpVersion(version);
            } else if(TextUtils.equals("ex_rule", name)) {
                AdblockPrefs.setExVersion(version);
            } else if(TextUtils.equals("white_list", name)) {
                AdblockPrefs.setWhitelistVersion(version);
            }
        }

    }

    /**
     * Maps the three rule names to the file names written by loadAssetRules and read by the load
     * methods; any other name yields null.
     */
    private String getRuleFileName(String name) {
        return TextUtils.equals("abp_rule", name)?"libadblockrules.txt":(TextUtils.equals("ex_rule", name)?"libadblockextrules.txt":(TextUtils.equals("white_list", name)?"libadwhitedomainrules.txt":null));
    }

    /**
     * Feeds every stored line to parseRuleLine, discarding its return value. A missing file or any
     * exception is printed and ends loading, keeping the rules parsed up to that point.
     */
    public void loadBlockRules(Context context) {
        try {
            FileInputStream fileInputStream = context.openFileInput("libadblockrules.txt");
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            try {
                String line;
                while((line = bufferedReader.readLine()) != null) {
                    this.parseRuleLine(line);
                }
            } finally {
                inputStreamReader.close();
                bufferedReader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Drops trailing characters with codes up to 32 (space and control characters); for example
     * "ads.js \t" becomes "ads.js". Null or empty input returns "".
     */
    private String trimTrailingWhitespace(String source) {
        if(TextUtils.isEmpty(source)) {
            source = "";
        } else {
            int i = source.length();
            char[] val = source.toCharArray();

            int len;
            // Walks back from the end until the last character above code 32; the loop body is
            // empty because the condition does all the work.
            for(len = 0 + i; len > 0 && val[len - 1] <= 32; --len) {
               ;
            }

            if(len < source.length()) {
                source = source.substring(0, len);
            }
        }

        return source;
    }

    /**
     * Compiles the pattern anew on each call and returns true when any substring of checkStr
     * matches, not only the whole string. A malformed pattern returns false, so a rule whose
     * converted regex does not compile never matches.
     */
    private boolean regexContains(String regexStr, String checkStr) {
        boolean ret = true;

        try {
            Perl5Compiler compiler = new Perl5Compiler();
            Pattern p = compiler.compile(regexStr, 1);
            Perl5Matcher pm = new Perl5Matcher();
            if(!pm.contains(new PatternMatcherInput(checkStr), p)) {
                ret = false;
            }
        } catch (MalformedPatternException e) {
            e.printStackTrace();
            ret = false;
        }

        return ret;
    }

    /**
     * Same compile-and-contains test as regexContains; addUrlRule uses it to screen rules and
     * windows.
     */
    private boolean regexContainsCheck(String regexStr, String checkStr) {
        boolean ret = true;

        try {
            Perl5Compiler compiler = new Perl5Compiler();
            Pattern p = compiler.compile(regexStr, 1);
            Perl5Matcher pm = new Perl5Matcher();
            if(!pm.contains(new PatternMatcherInput(checkStr), p)) {
                ret = false;
            }
        } catch (MalformedPatternException e) {
            e.printStackTrace();
            ret = false;
        }

        return ret;
    }

    private void checkIpv6Rule(String line) {
        if(!TextUtils.isEmpty(line)) {
            String rule = line.substring(2);
            if(rule.indexOf(39) <= -1 && rule.indexOf(58) > -1 && !this.regexContains(".*\\[.*:.*\\].*", rule)) {
                ;
            }
        }

    }

    /**
     * Appends to an existing entry, e.g. "div.x" then ".y" for one domain leaves "div.x , .y".
     */
    private void addDomainRule(String domain, String rule) {
        String oldRule = this.domainRules.get(domain);
        if(oldRule != null) {
            oldRule = oldRule + " , " + rule;
            this.domainRules.put(domain, oldRule);
        } else {
            this.domainRules.put(domain, rule);
        }

    }

    /**
     * Splits once at the separator into a domain list and a selector. The selector is accepted
     * only when it has no apostrophe and either has no colon or matches the "[..:..]" bracket
     * pattern.
     */
    private void parseElementRule(String line, String keyulu) {
        if(!TextUtils.isEmpty(line) && !TextUtils.isEmpty(keyulu)) {
            String[] rules = line.split(keyulu, 2);
            if(rules == null || rules.length <= 1 || rules[1].indexOf(39) <= -1 && (rules[1].indexOf(58) <= -1 || this.regexContains(".*\\[.*:.*\\].*", rules[1]))) {
                // With a comma list each domain is trimmed and a leading '~' removed, so
                // "a.com,~b.com##.ad" stores ".ad" under both "a.com" and "b.com"; the exact entry
                // "~pregecko2" is skipped.
                if(rules[0].indexOf(44) > -1) {
                    String[] dnames = rules[0].split(",", -1);
                    if(dnames != null) {
                        for(int i = 0; i < dnames.length; ++i) {
                            String dname = dnames[i];
                            if(!TextUtils.equals(dname, "~pregecko2")) {
                                if(dname.charAt(0) == 126) {
                                    dname = dname.substring(1);
                                }

                                this.addDomainRule(dname.trim(), rules[1]);
                            }
                        }
                    }
                } else {
                    this.addDomainRule(rules[0], rules[1]);
                }
            }
        }

    }

    private String toRegex(String str) {
        String ret = "";
        if(TextUtils.isEmpty(str)) {
            ret = null;
        } else {
            if(str.charAt(0) == 42) {
                str = str.substring(1);
            }

            int i = 0;

            do {
                switch(str.charAt(i)) {
                    case 40:
                        ret = ret + "\\(";
                        break;
                    case 41:
                        ret = ret + "\\)";
                        break;
                    case 42:
                        ret = ret + ".*";
                        break;
                    case 43:
                    case 94:
                    case 124:
                        break;
                    case 63:
                        ret = ret + "\\?";
                        break;
                    case 91:
                        ret = ret + "\\[";
                        break;
                    case 93:
                        ret = ret + "\\]";
                        break;
                    default:
                        ret = ret + str.charAt(i);
                }

                ++i;
            } while(i < str.length());

            int rlen = ret.length();
            // A trailing ".*" adds nothing to a contains-match, so it is cut: "banner*" becomes
            // "banner.*" and then "banner".
            if(ret.length() > 1 && ret.charAt(rlen - 1) == 42 && ret.charAt(rlen - 2) == 46) {
                ret = ret.substring(0, rlen - 2);
            }
        }

        return ret;
    }

    // Indexes the rule by every 8-character token of its regex
    private void addUrlRule(String rule, String line) {
        if(rule != null) {
            int len = rule.length();
            // Rules written as a regex literal between slashes and containing '^', '$' or '*' are
            // not indexed at all.
            if(!this.regexContainsCheck("^/.*[\\^\\$\\*].*/$", rule)) {
                int tokenCount = 0;

                // Windows are taken from right to left; a regex of length 10 gives windows
                // starting at 2, 1 and 0, and one shorter than 8 characters gives none and so can
                // never match.
                for(int j = len - 8; j >= 0; --j) {
                    String token = rule.substring(j, j + 8);
                    // A window with no '*' that no rule has claimed yet is indexed for this rule
                    // and counted.
                    if(!this.regexContainsCheck("[\\*]", token) && this.tokenRules.get(token) == null) {
                        this.tokenRules.put(token, rule);
                        this.ruleOptions.put(token, line);
                        ++tokenCount;
                    } else if(this.regexContainsCheck("^\\*", token) && this.wildcardRules.get(rule) == null) {
                        this.wildcardRules.put(rule, rule);
                        this.ruleOptions.put(token, line);
                    }
                }

                // A rule with more than one plain window can already be found through tokenRules,
                // so its wildcard entry is removed.
                if(tokenCount > 1 && this.wildcardRules.get(rule) != null) {
                    this.wildcardRules.remove(rule);
                }
            }
        }

    }

    /**
     * Splits at '$' and appends the options to the keyword, so "ads.js$third-party" with "uri"
     * gives the URL part "ads.js" and keyword "uri,third-party". With three or more parts and the
     * second and third non-empty, the first two are joined as the URL and the third is the
     * options. A leading '$' gives null, and empty inputs give "".
     */
    private String parseUrlRule(String keyword, String rule) {
        String ret;
        if(!TextUtils.isEmpty(rule) && !TextUtils.isEmpty(keyword)) {
            String[] opts = rule.split("\\$", -1);
            if(TextUtils.equals(opts[0], "")) {
                ret = null;
            } else {
                String url;
                if(opts.length > 2 && !TextUtils.equals(opts[1], "") && !TextUtils.equals(opts[2], "")) {
                    url = opts[0] + opts[1];
                    keyword = keyword + "," + opts[2];
                } else if(opts.length > 1 && !TextUtils.equals(opts[1], "")) {
                    url = opts[0];
                    keyword = keyword + "," + opts[1];
                } else {
                    url = opts[0];
                }

                // Rules whose options mention subdocument are not indexed and return null.
                if(this.regexContains("subdocument", keyword)) {
                    ret = null;
                } else {
                    ret = this.toRegex(url);
                    this.addUrlRule(ret, keyword);
                }
            }
        } else {
            ret = "";
        }

        return ret;
    }

    private String parseRuleLine(String line) {
        String ret = null;
        // Skips empty lines and lines starting with a space, '!', character 0, "@@" or '[', before
        // any trimming.
        if(line != null && line.length() != 0 && line.charAt(0) != 32 && line.charAt(0) != 33 && line.charAt(0) > 0 && (line.charAt(0) != 64 || line.charAt(1) != 64) && line.charAt(0) != 91) {
            String rule = this.trimTrailingWhitespace(line);
            // Lines starting with '#' go to checkIpv6Rule; the repeated test is the same
            // condition.
            if(rule.charAt(0) == 35 && rule.charAt(0) == 35) {
                this.checkIpv6Rule(rule);
            } else if(rule.charAt(0) != 35) {
                // "##" is checked before a single '#' so the double separator is not split at its
                // first character.
                if(rule.indexOf("##") > -1) {
                    this.parseElementRule(rule, "##");
                } else if(rule.indexOf(35) > -1) {
                    this.parseElementRule(rule, "#");
                } else if(rule.charAt(0) == 124 && rule.charAt(1) == 124) {
                    ret = this.parseUrlRule("fulluri", rule.substring(2));
                } else if(rule.charAt(0) == 124) {
                    ret = this.parseUrlRule("fulluri", rule.substring(1));
                } else {
                    ret = this.parseUrlRule("uri", rule);
                }
            }
        }

        return ret;
    }

    /**
     * The page itself is never blocked: when the request equals the page URL, ignoring case, or
     * the rule also matches the page URL, the result is false before the request is tested.
     */
    private boolean isBlockedByRule(String rule, String token, String uri, String page_uri) {
        boolean ret = false;
        if(page_uri != null && (page_uri.equalsIgnoreCase(uri) || this.regexContains(rule, page_uri))) {
            Logger.verbose("wb", "page url can not block.....");
        } else if(this.regexContains(rule, uri)) {
            String opts = this.ruleOptions.get(token);
            // A rule whose options contain ",third-party" and that also matches the page URL is
            // not applied.
            if(opts != null && this.regexContains(",third-party", opts) && page_uri != null && this.regexContains(rule, page_uri)) {
                ret = false;
            } else {
                // Each option containing "domain=~" lists excepted domains separated by '|'; a
                // leading '~' is removed from each and its host compared with the page's host.
                if(opts != null && page_uri != null) {
                    Logger.info("AdBlockApi", "check rule opts:" + opts + " page_uri:" + page_uri);
                    String[] options = opts.split(",");

                    for(int i = 0; i < options.length; ++i) {
                        if(options[i] != null && options[i].indexOf("domain=~") != -1) {
                            String exceptUrl = options[i].substring(options[i].indexOf("domain=~") + "domain=~".length());
                            Logger.info("AdBlockApi", "exceptUrl:" + exceptUrl);
                            if(!TextUtils.isEmpty(exceptUrl)) {
                                String[] domains = exceptUrl.split("\\|");

                                for(int j = 0; j < domains.length; ++j) {
                                    String domain = domains[j];
                                    if(domain != null && domain.startsWith("~")) {
                                        domain = domain.substring(1);
                                    }

                                    String host = UrlUtils.getHost(domain);
                                    if(!TextUtils.isEmpty(host)) {
                                        if(TextUtils.equals(host, UrlUtils.getHost(page_uri))) {
                                            Logger.info("AdBlockApi", "匹配到规则例外的站点，不拦截");
                                            return false;
                                        }
                                    } else if(TextUtils.equals(exceptUrl, UrlUtils.getHost(page_uri))) {
                                        Logger.info("AdBlockApi", "匹配到规则例外的站点，不拦截");
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                }

                // Reached once the rule matches the request and no exception applied.
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Converts the request URL with the same toRegex used on rules, so characters like '?' and '*'
     * become the same escaped text as in indexed rules and an 8-character window of the URL can
     * equal a stored window. Windows are scanned right to left; each distinct rule is tested at
     * most once, and the scan stops at the first rule that blocks. A null URL gives no windows and
     * returns false.
     */
    private boolean matchUrlRules(String uri, String page_uri) {
        boolean flag = false;
        if(TextUtils.equals(uri, page_uri)) {
            Logger.verbose("wb", "......is page url can not block.....");
        } else {
            ArrayList hash = new ArrayList();
            String str = this.toRegex(uri);
            int len = 0;
            if(str != null) {
                len = str.length();
            }

            for(int j = len - 8; j >= 0; --j) {
                String stoken = str.substring(j, j + 8);
                String rule = this.tokenRules.get(stoken);
                if(rule != null && !hash.contains(rule)) {
                    flag = this.isBlockedByRule(rule, stoken, uri, page_uri);
                    if(flag) {
                        break;
                    }

                    hash.add(rule);
                }
            }
        }

        return flag;
    }

    /**
     * Returns the cached answer when one exists; otherwise matches the rules and caches "1" or "0"
     * under the request URL.
     */
    public boolean isAdUrl(String uri, String page_uri) {
        boolean find = false;
        String result = this.resultCache.get(uri);
        if(result != null) {
            find = result.charAt(0) != '0';
        } else if(this.matchUrlRules(uri, page_uri)) {
            this.resultCache.put(uri, "1");
            find = true;
        } else {
            this.resultCache.put(uri, "0");
        }

        return find;
    }

    /**
     * Adds the host of each line of the stored whitelist file; any failure is printed and the
     * hosts read so far are kept.
     */
    public void loadWhiteDomains(Context context) {
        try {
            FileInputStream fileInputStream = context.openFileInput("libadwhitedomainrules.txt");
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            String line;
            while((line = bufferedReader.readLine()) != null) {
                this.addWhiteDomain(line);
            }

            inputStreamReader.close();
            bufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void addWhiteDomain(String line) {
        this.whiteDomains.add(UrlUtils.getHost(line));
    }

    /**
     * True only when the URL's host exactly equals one of the stored hosts; null or empty input
     * returns false.
     */
    public boolean isWhiteDomain(String url) {
        boolean bWhite = false;
        if(!TextUtils.isEmpty(url)) {
            String urlDomain = UrlUtils.getHost(url);
            if(!TextUtils.isEmpty(urlDomain) && this.whiteDomains.contains(urlDomain)) {
                bWhite = true;
            }
        }

        return bWhite;
    }

    /**
     * Parses each stored extension line; a malformed line throws out of parseExtRule, is printed
     * here, and ends loading with the earlier lines kept.
     */
    public void loadExtRules(Context context) {
        try {
            FileInputStream fileInputStream = context.openFileInput("libadblockextrules.txt");
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            try {
                String line;
                while((line = bufferedReader.readLine()) != null) {
                    this.parseExtRule(line);
                }
            } finally {
                inputStreamReader.close();
                bufferedReader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A line "key,target,action,selector" such as "key,0,1,ad-banner" stores target 0, action 1
     * and selector "ad-banner" under "key". Lines with fewer than three fields or non-numeric
     * codes throw from the ExtRule constructor.
     */
    private void parseExtRule(String line) {
        if(!TextUtils.isEmpty(line)) {
            String[] rules = line.split(",");
            AdBlockApi.ExtRule extRule;
            if(!this.extRules.containsKey(rules[0])) {
                ArrayList extRuleList = new ArrayList();
                extRule = new AdBlockApi.ExtRule(rules);
                extRuleList.add(extRule);
                this.extRules.put(rules[0], extRuleList);
            } else {
                extRule = new AdBlockApi.ExtRule(rules);
                ((ArrayList)this.extRules.get(rules[0])).add(extRule);
            }
        }

    }

    // Returns the first rule key that occurs in the url
    private String findExtRuleKey(String url) {
        // ConcurrentHashMap iteration order is unspecified, so when several keys occur in the URL
        // which one is returned is not fixed, and only that key's rules are used.
        if(url != null && this.extRules != null && !this.extRules.isEmpty()) {
            Iterator<String> iterator = this.extRules.keySet().iterator();

            String key;
            do {
                if(!iterator.hasNext()) {
                    return null;
                }

                key = iterator.next();
            } while(!url.contains(key));

            return key;
        } else {
            return null;
        }
    }

    /**
     * Codes 0 and 1 name a lookup method; any other code gives "unknow", which buildAdScript
     * treats as a rejected rule.
     */
    private String getLookupMethod(int methodCode) {
        return methodCode == 0?"getElementByClassName":(methodCode == 1?"getElementById":"unknow");
    }

    /**
     * Codes 0 and 1 both map to "removeChild", 2 to 5 to their own names, and any other code gives
     * "unknow".
     */
    private String getActionName(int actionCode) {
        return actionCode != 0 && actionCode != 1?(actionCode == 2?"click_event":(actionCode == 3?"removePreSibling":(actionCode == 4?"removeNextSibling":(actionCode == 5?"removeChildSibling":"unknow")))):"removeChild";
    }

    private String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for(int i = 0; i < value.length(); ++i) {
            char c = value.charAt(i);
            if(c == '\\' || c == '"' || c == '\'') {
                sb.append('\\').append(c);
            } else if(c < 32 || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int)c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Returns one JavaScript statement for a target/action pair, or null when the pair has no
     * statement. The statements use adClassList, adIdNode and adNumber declared in the module
     * prefix built by getAdBlockScript, so they only run inside that wrapper.
     */
    private String buildAdScript(int targetType, int actionCode, String selector) {
        String statement = null;
        if(selector != null) {
            String literal = this.escapeJsString(selector);
            if(!TextUtils.equals(this.getLookupMethod(targetType), "unknow") && !TextUtils.equals(this.getActionName(actionCode), "unknow")) {
                if(actionCode == 1) {
                    if(targetType == 0) {
                        // getElementsByClassName returns a live collection that shrinks as nodes
                        // are removed, so the loop runs from the last element to the first.
                        statement = "adClassList = document.getElementsByClassName(\"" + literal + "\");  if(adClassList!=null && adClassList.length>0)  { var len =adClassList.length; for (var  i=len-1;i>=0;i--) { var aNode = adClassList[i]; aNode.style.display = 'none'; aNode.parentNode.removeChild(aNode); adNumber=adNumber+1; }  } ";
                    }

                    if(targetType == 1) {
                        statement = "adIdNode = document.getElementById(\"" + literal + "\");  if(adIdNode!=null)  {  adIdNode.parentNode.removeChild(adIdNode); adNumber=adNumber+1; } ";
                    }

                    if(targetType == 2) {
                        statement = "adIdNode = document.getElementById(\"" + literal + "\");  if(adIdNode!=null && adIdNode.parentNode!=null && adIdNode.parentNode.parentNode!=null)  {  adIdNode.parentNode.parentNode.removeChild(adIdNode.parentNode); adNumber=adNumber+1; } ";
                    }
                } else if(actionCode == 2) {
                    if(targetType == 0) {
                        // Sends a synthetic click to the first element with the class.
                        statement = "adClassList = document.getElementsByClassName(\"" + literal + "\");  if( adClassList.length>0 && adClassList[0]!=null )  {  var evt = document.createEvent(\"MouseEvents\");   evt.initEvent(\"click\", true, true);  adClassList[0].dispatchEvent(evt); adNumber=adNumber+1; } ";
                    }

                    if(targetType == 1) {
                        statement = "adIdNode = document.getElementById(\"" + literal + "\");  if(adIdNode!=null)  {  var evt = document.createEvent(\"MouseEvents\");   evt.initEvent(\"click\", true, true);  adIdNode.dispatchEvent(evt); adNumber=adNumber+1; } ";
                    }
                } else if(actionCode == 3) {
                    if(targetType == 0) {
                        // Hides each element with the class and removes its previous sibling node.
                        statement = "adClassList = document.getElementsByClassName(\"" + literal + "\");  if(adClassList!=null && adClassList.length>0)  { var len =adClassList.length; for (var  i=len-1;i>=0;i--) { var aNode = adClassList[i]; aNode.style.display = 'none'; aNode.previousSibling.parentNode.removeChild(aNode.previousSibling); adNumber=adNumber+1; }  } ";
                    }

                    if(targetType == 1) {
                        statement = "adIdNode = document.getElementById(\"" + literal + "\");  if(adIdNode!=null && adIdNode.previousSibling!=null)  {  adIdNode.previousSibling.parentNode.removeChild(adIdNode.previousSibling);} ";
                    }
                } else if(actionCode == 4) {
                    if(targetType == 0) {
                        // Hides each element with the class and removes its next sibling node.
                        statement = "adClassList = document.getElementsByClassName(\"" + literal + "\");  if(adClassList!=null && adClassList.length>0)  {var len =adClassList.length; for (var  i=len-1;i>=0;i--){ var aNode = adClassList[i]; aNode.style.display = 'none'; aNode.nextSibling.parentNode.removeChild(aNode.nextSibling); adNumber=adNumber+1;}} ";
                    }

                    if(targetType == 1) {
                        statement = "adIdNode = document.getElementById(\"" + literal + "\");  if(adIdNode!=null && adIdNode.nextSibling!=null)  {  adIdNode.nextSibling.parentNode.removeChild(adIdNode.nextSibling);adNumber=adNumber+1;} ";
                    }
                } else if(actionCode == 5 && targetType == 1) {
                    // no script is built for this action; the selector itself is returned as a string literal
                    statement = "\"" + literal + "\"; ";
                }
            } else {
                statement = null;
            }
        }

        return statement;
    }

    /**
     * Each pass finds the URL's rule key again and takes the rule at index i from that key's list;
     * the loop ends when no key or list is found or i passes the list's end. When no statement was
     * built the module is null, and database entries for matching hosts are then appended.
     */
    public synchronized String getAdBlockScript(String url) {
        String blockAd;
        if(url != null) {
            // Module prefix: declares the shared variables and opens the start function into which
            // the rule statements are appended.
            String blockAd1 = "browser2345AdbModule =(function(){var my = {}; var adbTimeoutId = null;  var adClassList;var adIdNode;var adNumber=0;var adTime=0;var adAfterFinish=0; var isOnLoad=false;function setAdbTimer_internal() {adTime=adTime+1;adbTimeoutId = setTimeout(function(){my.start(); },200);};my.totalAdBlocker = 0;my.setOnLoad = function() {isOnLoad = true;};my.setAdTimeZero = function() {adTime = 0;};my.setAdbTimer = function() {setAdbTimer_internal(); };my.canCelTimeout = function() {clearTimeout(adbTimeoutId);};my.start = function() {var ad_start=new Date().getTime();";
            int matched = 0;
            int i = 0;

            // the rule list is looked up again on every pass
            while(true) {
                if(this.extRules == null) {
                    break;
                }

                String key = this.findExtRuleKey(url);
                if(key == null) {
                    break;
                }

                ArrayList<AdBlockApi.ExtRule> rules = this.extRules.get(key);
                if(rules == null) {
                    break;
                }

                if(i >= rules.size()) {
                    break;
                }

                AdBlockApi.ExtRule rule = rules.get(i);
                String ad = this.buildAdScript(rule.targetType, rule.actionType, rule.selector);
                if(ad != null) {
                    blockAd1 = blockAd1 + ad;
                    ++matched;
                }

                ++i;
            }

            if(matched != 0) {
                // Closes start: it reschedules itself every 200 ms through setAdbTimer_internal,
                // reports and resets the removed-element count through an object on window, and
                // adds the pass time to totalAdBlocker. When window.stopAdTimer is defined it runs
                // three more passes before stopping or logging.
                blockAd = blockAd1 + " if (window.stopAdTimer!=undefined){if(adAfterFinish<3) {++adAfterFinish;setAdbTimer_internal();} else {if (this.totalAdBlocker>500 || adTime >25){ console.log(this.totalAdBlocker+'ms ' +' counts:' +adTime);} else{ window.stopAdTimer=0;console.log('ad block timer cleared');}}} else {setAdbTimer_internal(); }  if(adNumber>0){window.zteAdb.showAdbNumber(adNumber);adNumber=0; } var ad_end = new Date().getTime();var delta=ad_end-ad_start;this.totalAdBlocker += delta; console.log(adTime+':'+delta+'ms');  }; return my; }());";
            } else {
                blockAd = null;
            }
        } else {
            blockAd = null;
        }

        // For every database host contained in the URL, appends a definition of dispatchLocalAd,
        // which finds a link or image by URL and hides it or an ancestor up to two levels whose id
        // or class equals the tag, plus one call per stored pair.
        MultiValueMap<String, Pair<String, String>> ad1 = AdBlockRuleDatabase.getRulesByHost();
        for(String adblockhost : ad1.keySet()) {
            if(url != null && url.contains(adblockhost)) {
                blockAd = (blockAd == null ? "" : blockAd) + "function dispatchLocalAd(url,tag){var ls=document.getElementsByTagName(\"a\");var el=null;for(var i=0,l=ls.length;i<l;i++){if(ls[i].href&&(unescape(ls[i].href)==url||unescape(ls[i].href)==(url+\"/\")||url.indexOf(ls[i].href)!==-1)){el=ls[i];break}}if(!el){ls=document.getElementsByTagName(\"img\");el=null;for(var i=0,l=ls.length;i<l;i++){if(ls[i].src&&(unescape(ls[i].src)==url||unescape(ls[i].src)==(url+\"/\")||url.indexOf(ls[i].href)!==-1)){el=ls[i];break}}}if(el){var el2=null;if(el.id.replace(/^\\s+|\\s+$/gm,\"\")==tag||el.className.replace(/^\\s+|\\s+$/gm,\"\")==tag){el2=el;el2.style.display=\"none\";return}if(el.parentNode.id.replace(/^\\s+|\\s+$/gm,\"\")==tag||el.parentNode.className.replace(/^\\s+|\\s+$/gm,\"\")==tag){el2=el.parentNode;el2.style.display=\"none\";return}if(el.parentNode.parentNode.id.replace(/^\\s+|\\s+$/gm,\"\")==tag||el.parentNode.parentNode.className.replace(/^\\s+|\\s+$/gm,\"\")==tag){el2=el.parentNode.parentNode;el2.style.display=\"none\";return}}};";
                List<Pair<String, String>> ajaxUrls = ad1.getValues(adblockhost);

                for(Pair<String, String> url1 : ajaxUrls) {
                    // The first character of the pair's second value is dropped before use, so
                    // ".ad-box" is passed as the tag "ad-box".
                    blockAd = blockAd + "dispatchLocalAd(\"" + this.escapeJsString(url1.first) + "\",\"" + this.escapeJsString(url1.second.substring(1)) + "\");";
                }
            }
        }

        return blockAd;
    }

    /**
     * Only the first time a string is seen are the statistics counted and the string recorded;
     * repeated strings change nothing.
     */
    public void markCalculated(String filterStr) {
        if(!this.calculatedUrls.contains(filterStr)) {
            this.reportCalculateStats();
            this.calculatedUrls.add(filterStr);
        }

    }

    /**
     * Lets previously seen strings be counted again by markCalculated.
     */
    public synchronized void clearCalculated() {
        this.calculatedUrls.clear();
    }

    /**
     * Increments the two stored counters by one with a separate read and write for each.
     */
    private void reportCalculateStats() {
        int single = AdblockPrefs.getInt("single_calculate");
        ++single;
        AdblockPrefs.setInt(single, "single_calculate");
        int all = AdblockPrefs.getInt("all_calculate");
        ++all;
        AdblockPrefs.setInt(all, "all_calculate");
    }

    /**
     * One parsed extension line: lookup target code, action code and the selector text.
     */
    private class ExtRule {
        private int targetType;
        private int actionType;
        private String selector;

        /**
         * Fields 1 and 2 must be integers; with exactly three fields the selector is "".
         */
        ExtRule(String[] rules) {
            if(rules != null) {
                this.targetType = Integer.parseInt(rules[1]);
                this.actionType = Integer.parseInt(rules[2]);
                this.selector = this.joinFields(rules);
            }

        }

        // Joins the fields from index 3 on back into one comma-separated selector
        private String joinFields(String[] rules) {
            StringBuilder sb = new StringBuilder();

            for(int i = 3; i < rules.length; ++i) {
                sb.append(rules[i]);
                // The line was split on every comma, so commas inside the selector are put back:
                // fields ["k","0","1","a","b"] give "a,b". Trailing empty fields were already
                // dropped by split.
                if(rules.length > 4 && i < rules.length - 1) {
                    sb.append(",");
                }
            }

            return sb.toString();
        }
    }
}
