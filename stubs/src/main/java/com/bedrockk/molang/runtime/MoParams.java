// Stand-in for MoLang: com.bedrockk.molang.runtime.MoParams.
package com.bedrockk.molang.runtime;

public class MoParams {
}
