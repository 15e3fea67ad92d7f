/*
 * Beetl template function that turns its first argument into upper-case underscore form, so
 * "userName" becomes "USER_NAME". A null argument returns null.
 */
package org.beetl.ext.fn;

import cn.hutool.core.util.StrUtil;

import org.beetl.core.Context;
import org.beetl.core.Function;

public class CamelCaseUpper implements Function {

	@Override
	public Object call(Object[] paras, Context ctx) {
		Object obj = paras[0];
		if (obj == null) {
			return null;
		}
		String str = obj.toString();
		str = StrUtil.toUnderlineCase(str);
		return str.toUpperCase();
	}
	
	public static void main(String[] args) {
		String str = "_id";
		str = StrUtil.toCamelCase(str);
		System.out.println(StrUtil.upperFirst(str));
	}

}
