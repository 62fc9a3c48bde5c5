/*
 * Builds one CSS stylesheet as a single string. It covers a tab strip with an underlined active
 * tab, a bordered list table, and a green gradient button with hover and pressed states. The
 * fragments are joined with no separators, so each one must end with its own ";" or "}". Otherwise
 * it would run into the next rule.
 */
package com.calretix.DefecationDiaryV2;

public class CSS {
    public static String getH(){
        String h = "";
        // The tab bar is 30px high with a bottom rule. Items and links float left at 45% width
        // each, so two tabs share one row.
        h+="#tabs {margin:0;  height:30px; border-bottom:1px solid #05154B;}";
        h+="#tabs li {margin:0; padding:0; display:block; float:left; list-style-type:none; width:45%; height:15px; text-align:center;}";
        h+="#tabs a {float:left; line-height:16px; font-weight:bold; width:45%; height:26px; text-decoration:none; font-family:\ufffd\ufffd\ufffd\ufffd, \ufffd\ufffd\ufffd\ufffd\u00fc;font-size:14px; color:#4168F1;}";

        // The active tab gets a 4px underline in the same color as the bar's bottom border.
        h += ".active  {border-bottom:4px solid #05154B; color:#071E6B;}";
        h += "table.ListStyle";
        h += "{";
        h += "    border-collapse: collapse;";
        h += "    border: solid 0px;";
        h += "    border-color: #E3E3E3; ";
        h += "	font-size:12px;";
        // The table draws only its top and left edges. The cells below add right and bottom edges,
        // so with collapsed borders each grid line is drawn once.
        h += "    border-width: 1px 0px 0px 1px;";
        h += "    width: 100%;";
        h += "}";
        h += "table.ListStyle td, table.ListStyle th";
        h += "{";
        h += "    min-height: 18px;";
        h += "    padding-left: 3px;";
        // These cell widths are the counterpart of the table's top and left edges.
        h += "    border-width: 0px 1px 1px 0px;";
        h += "    border-style: solid;";
        h += "    border-color: #E3E3E3;";
        h += "}";
        h += "";
        // Header cells get a light background. Their bold default is turned off.
        h += "table.ListStyle th";
        h += "{";
        h += "    background-color: #FAFAFA;";
        h += "    font-weight: normal;";
        h += "}";
        // Data cells are centered and set smaller (10px) than the table's 12px text.
        h += "table.ListStyle td";
        h += "{";
        h += "	text-align:center;";
        h += "	font-size:10px;";
        h += "}";

        // Each effect is repeated with vendor prefixes. The unprefixed declaration comes last, and
        // background-color serves as a fallback where gradients are unsupported.
        h += ".myButton {";
        h += "	-moz-box-shadow:inset 0px 1px 0px 0px #d9fbbe;";
        h += "	-webkit-box-shadow:inset 0px 1px 0px 0px #d9fbbe;";
        h += "	box-shadow:inset 0px 1px 0px 0px #d9fbbe;";
        h += "	background:-webkit-gradient(linear, left top, left bottom, color-stop(0.05, #b8e356), color-stop(1, #a5cc52));";
        h += "	background:-moz-linear-gradient(top, #b8e356 5%, #a5cc52 100%);";
        h += "	background:-webkit-linear-gradient(top, #b8e356 5%, #a5cc52 100%);";
        h += "	background:-o-linear-gradient(top, #b8e356 5%, #a5cc52 100%);";
        h += "	background:-ms-linear-gradient(top, #b8e356 5%, #a5cc52 100%);";
        h += "	background:linear-gradient(to bottom, #b8e356 5%, #a5cc52 100%);";
        h += "	filter:progid:DXImageTransform.Microsoft.gradient(startColorstr='#b8e356', endColorstr='#a5cc52',GradientType=0);";
        h += "	background-color:#b8e356;";
        h += "	-moz-border-radius:6px;";
        h += "	-webkit-border-radius:6px;";
        h += "	border-radius:6px;";
        h += "	border:1px solid #83c41a;";
        h += "	display:inline-block;";
        h += "	cursor:pointer;";
        h += "	color:#ffffff;";
        h += "	font-family:arial;";
        h += "	font-size:10px;";
        h += "	font-weight:bold;";
        h += "	padding:6px 12px;";
        h += "	text-decoration:none;";
        h += "	text-shadow:0px 1px 0px #86ae47;";
        h += "}";
        // On hover the gradient is the same pair of colors reversed.
        h += ".myButton:hover {";
        h += "	background:-webkit-gradient(linear, left top, left bottom, color-stop(0.05, #a5cc52), color-stop(1, #b8e356));";
        h += "	background:-moz-linear-gradient(top, #a5cc52 5%, #b8e356 100%);";
        h += "	background:-webkit-linear-gradient(top, #a5cc52 5%, #b8e356 100%);";
        h += "	background:-o-linear-gradient(top, #a5cc52 5%, #b8e356 100%);";
        h += "	background:-ms-linear-gradient(top, #a5cc52 5%, #b8e356 100%);";
        h += "	background:linear-gradient(to bottom, #a5cc52 5%, #b8e356 100%);";
        h += "	filter:progid:DXImageTransform.Microsoft.gradient(startColorstr='#a5cc52', endColorstr='#b8e356',GradientType=0);";
        h += "	background-color:#a5cc52;";
        h += "}";
        // While pressed, the button shifts down 1px to look pushed in.
        h += ".myButton:active {";
        h += "	position:relative;";
        h += "	top:1px;";
        h += "}";
        return h;
    }
   
}
