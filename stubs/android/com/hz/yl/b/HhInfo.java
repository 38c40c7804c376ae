// Stand-in for the Luomi ad SDK (com.hz.yl.b): a native ad's data (none is ever loaded).
package com.hz.yl.b;

public class HhInfo {
}
