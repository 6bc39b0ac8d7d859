package b.a.a.d.a.edgeanalytic;

public interface EdgeAnalyticListener {
}
