/*
 * A Java Sound MixerProvider whose single mixer hands out silent Clip proxies. Each clip gets the
 * next number from a shared counter and appends its open, start, stop, close and loop calls to the
 * shared calls list, which tests compare or filter with calls(name). Mixer and clip methods that
 * are not handled return zero values from zero.
 */
package unnamed;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Test tree only: the machine's audio device for the test JVMs (the build machine has none, and then
 * Java Sound, under MicroEmulator's MMAPI player, finds no line). Registered through
 * META-INF/services; its clips are silent and log what MicroEmulator's player asks of them.
 */
public final class TestAudioDevice extends MixerProvider {
  /** One entry per call: "open 3", "loop 3 -1", "start 3", "stop 3", "close 3" (3 = the clip's number). */
  public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
  /**
   * Incremented only inside the synchronized clip(), so clip numbers start at 1 and do not repeat
   * within one JVM.
   */
  private static int clips;
  private static final Mixer.Info INFO = new Mixer.Info("test", "test", "silent test device", "1") {};

  public Mixer.Info[] getMixerInfo() {
    return new Mixer.Info[] { INFO };
  }

  public Mixer getMixer(Mixer.Info info) {
    // Each call makes a new mixer proxy, but all of them share INFO and the clip counter.
    return (Mixer) Proxy.newProxyInstance(Mixer.class.getClassLoader(), new Class<?>[] { Mixer.class }, (proxy, method, args) -> {
      switch (method.getName()) {
        case "isLineSupported": return Boolean.TRUE;
        // -1 is Java Sound's NOT_SPECIFIED, meaning no line limit.
        case "getMaxLines": return Integer.valueOf(-1);
        case "getMixerInfo": return INFO;
        // Every line request gets a new clip, whatever Line.Info was asked for, which is why
        // isLineSupported always answers true.
        case "getLine": return clip();
        case "getSourceLineInfo": case "getTargetLineInfo": return new Line.Info[0];
        case "getSourceLines": case "getTargetLines": return new Line[0];
        default: return zero(proxy, method, args);
      }
    });
  }

  /**
   * The trailing space keeps the prefix exact: calls("stop") matches "stop 3" but not a name that
   * merely starts with "stop". Iterating a synchronized list needs its lock held.
   */
  public static List<String> calls(String name) {
    List<String> found = new ArrayList<String>();
    synchronized (calls) {
      for (String call : calls) {
        if (call.startsWith(name + " ")) {
          found.add(call);
        }
      }
    }
    return found;
  }

  private static synchronized Clip clip() {
    final int number = ++clips;
    InvocationHandler handler = (proxy, method, args) -> {
      String name = method.getName();
      if (name.equals("open") || name.equals("start") || name.equals("stop") || name.equals("close")) {
        calls.add(name + " " + number);
      } else if (name.equals("loop")) {
        // The loop count is recorded, so a continuous loop (-1) on clip 3 logs "loop 3 -1".
        calls.add("loop " + number + " " + args[0]);
      }
      return zero(proxy, method, args);
    };
    return (Clip) Proxy.newProxyInstance(Clip.class.getClassLoader(), new Class<?>[] { Clip.class }, handler);
  }

  /**
   * Gives a proxy call a neutral answer: identity for equals and hashCode, a fixed name for
   * toString, false or zero for boolean, int, long and float, and null for any other type,
   * including void.
   */
  private static Object zero(Object proxy, Method method, Object[] args) {
    Class<?> type = method.getReturnType();
    // Checked before the return type, because equals returns boolean and would otherwise always
    // answer false.
    if (method.getName().equals("equals")) return Boolean.valueOf(proxy == args[0]);
    if (method.getName().equals("hashCode")) return Integer.valueOf(System.identityHashCode(proxy));
    if (method.getName().equals("toString")) return "test line";
    if (type == boolean.class) return Boolean.FALSE;
    if (type == int.class) return Integer.valueOf(0);
    if (type == long.class) return Long.valueOf(0L);
    if (type == float.class) return Float.valueOf(0f);
    return null;
  }
}
