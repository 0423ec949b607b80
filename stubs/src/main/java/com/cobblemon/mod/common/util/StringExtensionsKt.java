// Stand-in for Cobblemon: com.cobblemon.mod.common.util.StringExtensionsKt.
package com.cobblemon.mod.common.util;

public class StringExtensionsKt {
}
