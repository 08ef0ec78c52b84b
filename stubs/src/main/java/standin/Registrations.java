// Stand-in host: what the mod registered, by category ("blocks", "items", ..., "payloads"), as ids in registration order.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public record Registrations(LinkedHashMap<String, List<String>> lists) {
    private static final Registrations RECORDED = new Registrations(new LinkedHashMap<>());

    public static void record(String category, String id) {
        RECORDED.lists.computeIfAbsent(category, ignored -> new ArrayList<>()).add(id);
    }

    static Registrations recorded() {
        return RECORDED;
    }

    public List<String> get(String category) {
        return lists.getOrDefault(category, List.of());
    }
}
