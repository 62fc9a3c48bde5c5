/*
 * Builds one HTML page as a Java string: a diary list view whose inline JavaScript talks to the
 * Android host through the window.android bridge. The host calls the page's functions to set the
 * two date-range buttons, clear the list or append rows; the buttons call back to the host through
 * popDate1 and popDate2. The returned text is a long run of spaces followed by the page.
 */
package com.calretix.DefecationDiaryV2;

public class StH {
	/**
	 * Rebuilds the whole string on every call; nothing is cached or shared between calls.
	 */
	public static String getH() {
		StringBuilder ss = new StringBuilder();
	// Adds 1000 copies of a run of spaces; the return line puts this padding before the doctype.
	for(int i=0;i<1000;i++)	ss.append("                                                                                        ");
	String s =	"<!DOCTYPE html PUBLIC '-//W3C//DTD XHTML 1.0 Strict//EN' 'http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd'> <html xmlns='http://www.w3.org/1999/xhtml' lang='ko' xml:lang='ko'> ";
	s +=	"		<head>";
	s +=	"		<meta http-equiv='Content-Type' content='text/html; charset=utf-8'>";
	s +=	"		<meta name='viewport' content='user-scalable=yes, initial-scale=1.0, maximum-scale=1, minimum-scale=1, width=device-width'>";
	s +=	"		<meta name='apple-mobile-web-app-capable' content='yes'>";
	s +=	"		<meta name='apple-mobile-web-app-status-bar-style' content='black'>";
	s +=	"		<title>Calendar</title>";
	s +=	"<style type='text/css'> ";
	s +=	"html, body, div, span, p, a, font, img { ";
	s +=	"    margin:0; padding:0; border:0; ";
	s +=	"} ";
	s +=	"";
	s +=	"body { margin:0 auto; width:100%; padding-bottom:25px; font-size:9pt; font-family:굴림, Gulim, AppleGothic, sans-serif; } ";
	s +=	"img { border:0px; padding:0; margin:0; } ";
	s +=	"#chart { padding:0; margin:0; } ";
	s +=	"#chart { width:100%; margin:0 auto; } ";
	s +=	"#chartPannel {   background-position:left; } ";
	s +=	".dot { position:relative; float:left; width:1px; height:1px; } ";
	s +=	"";
	s +=	"</style> ";
	s +=	"";
	s +=	"<script type='text/javascript'> ";
	// Nothing in this page calls initJs, setScore, setDate, setdivChart, setDate1, setDate2 or
	// addList. The markup itself calls only popDate1 and popDate2, so the host must call the rest.
	s +=	"function initJs()";
	s +=	"{";
	s +=	"	window.android.chsel('bs');";
	s +=	"}";
	s +=	"function setScore(k,v)";
	s +=	"{";
	s +=	"	scores[k] = v;";
	s +=	"}";
	s +=	"function setDate(k,v)";
	s +=	"{";
	s +=	"	tDays[k] = v;";
	s +=	"}";
	s +=	"function setdivChart()";
	s +=	"{";
	s +=	"	document.all.divChart.innerHTML='';";
	s +=	"}";
	s +=	"function popDate1()";
	s +=	"{";
	s +=	"	window.android.popDate1();";
	s +=	"}";
	s +=	"function popDate2()";
	s +=	"{";
	s +=	"	window.android.popDate2();";
	s +=	"}";
	// setDate1 and setDate2 write the host's text into the value of the wDate1 and wDate2 buttons,
	// which is their visible label.
	s +=	"function setDate1(sDate)";
	s +=	"{";
	s +=	"	document.all.wDate1.value = sDate;";
	s +=	"}";
	s +=	"function setDate2(sDate)";
	s +=	"{";
	s +=	"	document.all.wDate2.value = sDate;";
	s +=	"}";
	s +=	"";
	s +=	"";

	s +=	"function escHtml(v)";
	s +=	"{";
	// Ampersands are replaced first so the entities added by the later replacements are not
	// escaped again; line breaks become <br> last. The page is written through St's
	// document.write("..."), so its quote and backslash are escaped once more for that string.
	s +=	"	return String(v).replace(/&/g,'&amp;').replace(/</g,'&lt;').replace(/>/g,'&gt;').replace(/\\\"/g,'&quot;').replace(/'/g,'&#39;').replace(/\\\\n/g,'<br>');";
	s +=	"}";
	// The rating comes from feel: '1' gives one red star, '2' two amber stars, '3' three green
	// stars set closer together, and '4' the escaped text of f1. Any other value leaves it empty.
	// A dYN of 'N' is checked last, so it replaces any of these with a blue pencil.
	s +=	"function addList(dt, tm, dYN ,f1 , feel, memo)";
	s +=	"{";
	s +=	" var sfeel =''; ";
	s +=	" if(feel =='1') sfeel='<font color=#F75D4C >★</font>' ; ";
	s +=	" if(feel =='2') sfeel='<font color=#FBB106 >★★</font>' ; ";
	s +=	" if(feel =='3') sfeel='<font color=#57BF3B style=letter-spacing:-5px>★★★</font>' ; ";
	s +=	" if(feel =='4') sfeel='<font>'+escHtml(f1)+'</font>' ; ";
	s +=	" if(dYN =='N') sfeel='<font color=blue>✎</font>' ; ";

	// Each row has columns of 20%, 5%, 70% and 5%, which add up to the full width. All caller text
	// goes through escHtml; only the rating markup built above is inserted raw.
	s +=	"	str ='';";
	s +=	"	str+='<div  style=text-align:left;float:left;width:100%;background-color:#F5F5F5;>';";
	s +=	"	str+='		<div  style=text-align:right;float:left;width:20%>'+escHtml(dt)+'<br>'+escHtml(tm)+'</div>';";
	s +=	"	str+='		<div  style=text-align:right;float:left;width:5%>&nbsp;</div>';";
	s +=	"	str+='		<div  style=text-align:left;float:left;width:70%> ';";
	s +=	"	str+='			<div  style=text-align:left;float:left;width:100%;>'+sfeel+'</div>';";
	s +=	"	str+='			<div  style=text-align:left;float:left;width:100%;>'+escHtml(memo)+'</div> ';";
	s +=	"	str+='		</div>';";
	s +=	"	str+='		<div  style=text-align:right;float:left;width:5%><small>&nbsp;&nbsp;&nbsp;</small></div>';";
	s +=	"	str+='	</div><table width=100% height=10></table>';";
	// Rows are appended, so they pile up in call order until setdivChart empties divChart.
	s +=	"	divChart.innerHTML +=str;";
	s +=	"}";



	s +=	"</script> ";
	s +=	"</head> ";
	s +=	"<body> ";
	s +=	"<br>";
	s +=	"<center>";
	s +=	"<div  style='width:100%' >";
	s +=	"		";
	s +=	"	 <div style='width:100%'>";
	// Both buttons start with a blank label until the host supplies dates.
	s +=	"		<input id=wDate1 type=button class=myButton2 value='                    ' onclick=popDate1()> ~";
	s +=	"		<input id=wDate2 type=button class=myButton2 value='                    ' onclick=popDate2()>";
	s +=	"	</div>";
	s +=	"<br>";
	s +=	"</center>";
	s +=	"<div   style=text-align:left;float:left;width:100%>";
	s +=	"<div  style=text-align:right;float:left;width:95%  id='divUnit'>&nbsp;</div>";
	s +=	"<div  style=text-align:right;float:left;width:5%><small>&nbsp;&nbsp;&nbsp;</small></div>";
	s +=	"</div> ";


	s +=	"<div id='divChart'   style=text-align:left;float:left;width:100%>";
	s +=	"";
	s +=	"";
	s +=	"";
	s +=	"</div> ";
	s +=	"<center>";

	s +=	"</center>";

	s +=	"<br>";

	s +=	"</body> ";
	s +=	"</html> ";
		
		// Concatenation turns the StringBuilder into its text, so the padding comes before the
		// page.
		return ss + s;
	}
}
