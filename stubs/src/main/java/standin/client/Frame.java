// Stand-in host: the record of what one frame drew (vertices per render type or pipeline, screen texts, level texts).
package standin.client;

import java.util.List;
import java.util.Map;

public record Frame(Map<String, Integer> verticesByRenderType, List<String> texts, List<String> levelTexts) {
    public int vertices(String renderTypeName) {
        return verticesByRenderType.getOrDefault(renderTypeName, 0);
    }
}
