package unnamed;

import java.util.HashMap;
import java.util.Map;

public class BitFlagMap {
    public Map<String, Integer> flags = new HashMap();

    /**
     * ORs bits i into the key's mask, where a missing key counts as 0. Returns true only if none
     * of the bits were already set. For example, mask 0b01 with i 0b11 returns false.
     */
    public boolean trySetFlag(String str, int i) {
        Integer num = this.flags.get(str);
        if (num == null) {
            num = 0;
        }
        boolean z = (num.intValue() & i) != 0;
        this.flags.put(str, Integer.valueOf(i | num.intValue()));
        return !z;
    }
}
