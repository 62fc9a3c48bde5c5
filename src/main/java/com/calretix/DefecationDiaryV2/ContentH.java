/*
 * Builds one HTML page as a Java string: a month calendar whose embedded JavaScript draws the
 * grid, tracks the selected day and talks to the host through window.android. showCalendar renders
 * a month into calendarDiv and asks the host for that month's entries, and setSelectDay highlights
 * a day cell and asks for that day's entries. initJs, setDivFeel and setDetail are not called from
 * the page's own script. When initJs is invoked it builds the year and month selectors and then
 * runs setThisDay. The selectors must exist before showCalendar writes sY and sM.
 */
package com.calretix.DefecationDiaryV2;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ContentH 
{

	public static String getH() 
	{
		Calendar cal = Calendar.getInstance();
		
		// The "MMM" pattern gives the short month name in the default locale and labels the month
		// options further down.
		SimpleDateFormat fm = new SimpleDateFormat("MMM");


		// Puts 1000 copies of a run of spaces before the opening html tag.
		String c="";
		String c1 = "                                                                                        ";
		for (int i = 0; i < 1000; i++)
			c += c1;


		c += "<html>";
		c += "		<head>";
		c += "		<meta http-equiv='Content-Type' content='text/html; charset=utf-8'>";
		c += "		<meta name='viewport' content='user-scalable=yes, initial-scale=1.0, maximum-scale=1, minimum-scale=1, width=device-width'>";
		c += "		<meta name='apple-mobile-web-app-capable' content='yes'>";
		c += "		<meta name='apple-mobile-web-app-status-bar-style' content='black'>";
		c += "		<title>Calendar</title>";
		c += "		<style>" + CSS.getH() + "</style>";
		c += "    	";
		c += "    	</head>";
		c += "		";
		c += "		<script language='JavaScript'> ";
		c += "today = new Date() ;";
		c += "var year = today.getFullYear() ;";
		c += "var month = today.getMonth() +1 ;";
		c += "var date = today.getDate() ;";
		c += "var setY = year;";
		c += "var setM = month;";
		c += "function setDDClick() { ";
		c += "	showCalendar(setY, setM);";
		c += "}";
		c += "function replaceAll (str, pattern, newStr) { return str.split(pattern).join(newStr); }";
		// Replaces & first so that the entities added by the later replacements are not escaped a
		// second time; the Java "\\n" becomes the JavaScript regex /\n/, which turns line breaks
		// into <br>.
		c += "function escHtml(s) { return String(s).replace(/&/g,'&amp;').replace(/</g,'&lt;').replace(/>/g,'&gt;').replace(/\"/g,'&quot;').replace(/'/g,'&#39;').replace(/\\n/g,'<br>'); }";
		c += "function showCalendar(y, m) { ";
		c += "	setY = y;";
		c += "	setM =m;";
		c += "	colcnt =0; ";
		c += "    var text = '<table border=1 cellpadding=0 cellspacing=0 width=100% height=70% bordercolor=#F5F5F5>';  ";
		
		c += "    text += ''; ";
		// d1 is the column of day 1, with Sunday as column 0: for y=2024 and m=1 the sum is
		// 2024+506-20+5+2+0-3=2514, and 2514%7=1, so day 1 goes in the second column.
		c += "    var d1 = (y+( y-y % 4)/4-(y-y % 100)/100+(y - y % 400)/ 400 + m * 2 + (m * 5 - m * 5 % 9)/ 9 -(m < 3 ? y % 4 || y % 100==0 && y % 400 ? 2:3:4))%7; ";
		// 42 cells is six rows of seven.
		c += "    for (i = 0; i < 42; i++) { ";
		c += "        if (i!=0 && i%7==0) {text += '</tr>'; colcnt++;} ";
		// Only i=35 passes this test; if that cell is already past the month's last day, the sixth
		// row is dropped. The length term gives 31 for m=1 ((9-1)/8%2=1, plus 30) and 30 for m=4,
		// and February gets 28 unless y is a leap year.
		c += "        if (i%7==0  && i > 28 ){  ";
		c += "        if (i < d1 || i >= d1 + (m * 9 - m * 9 % 8)/8 % 2 +( m==2 ? y % 4 || y % 100==0 && y % 400 ? 28:29:30)) ";
		c += "           break; ";
		c += "       }  ";
		c += "        if (i%7==0 ) text += '<tr style=height:auto;>'; ";
		c += "        if (i < d1 || i >= d1 + ( m * 9 -m * 9 % 8 )/ 8 % 2 +( m==2 ? y % 4 || y % 100==0 && y % 400 ? 28:29:30)) ";
		c += "            text += '<td width=10%>&nbsp;</td>'; ";
		c += "        else ";
		c += "		{";
		c += "			var col ='';";
		c += "			if(i%7==0) col='red';";
		c += "			if(i%7==6) col='blue';";
		// The td_y_m_d id is what setSelectDay looks up; Sunday numbers are red and Saturday
		// numbers blue.
		c += "            text += '<td width=10% style=height:16.6%;vertical-align:top; id=td_'+y+'_'+m+'_'+(i+1-d1)+' onclick=setSelectDay('+y+','+m+','+(i+1-d1)+')  ><font color='+col+' >' + (i+1-d1) + '</font>' ;";
		// The divFeel_y_m_d element is where setDivFeel writes its markers.
		c += "       	    text += '<div width=100%  ><small id=divFeel_'+y+'_'+m+'_'+(i+1-d1)+' ></small></div></td>'; ";
		c += "		}";
		c += "    } ";
		c += "   if(colcnt <5) text = replaceAll(text, '16.6%','20%'); ";
		c += "    document.getElementById('calendarDiv').innerHTML = text + '</tr></table>'; ";
		
		
		// sY and sM are the select elements created by initJs, reached as globals by their ids.
		c += "	sY.value = setY;";
		c += "	sM.value = setM;";
		c += "    detail.innerHTML ='' ; "; 		
		
		// The detail area is cleared first because the host's entries for the new month are added
		// afterwards.
		c += "    window.android.getDefecationDiaryEnMemoList(setY, setM); "; 		
		
		c += "} ";
		c += "";
		// Does nothing if that day's cell is not in the month on screen; each call appends,
		// separated by <br>, so several entries stack in one cell, and dYN 'N' replaces any feel
		// marker with a pencil.
		c += "function setDivFeel(ssY,ssM,ssD,feel, dYN, f1)";
		c += "{	";
		c += "	if( document.all['divFeel_'+ssY+'_'+ssM+'_'+ssD] !=null){";
		c += " var sfeel =''; ";
		c += " if(feel =='1') sfeel='<font color=#F75D4C >\u2605</font>' ; ";
		c += " if(feel =='2') sfeel='<font color=#FBB106 >\u2605\u2605</font>' ; ";
		c += " if(feel =='3') sfeel='<font color=#57BF3B style=letter-spacing:-5px>\u2605\u2605\u2605</font>' ; ";
		c += " if(feel =='4') sfeel='<font>'+escHtml(f1)+'</font>' ; ";
		c += " if(dYN =='N') sfeel='<font color=blue>\u270e</font>' ; ";
		
		
		c += "  var obj = document.all['divFeel_'+ssY+'_'+ssM+'_'+ssD];";
		c += "  if(obj.innerHTML !='') obj.innerHTML +='<br>' ;  ";
		c += " obj.innerHTML += sfeel ;   ";
		c += " }";
		c += "}";
		c += "var strY ='';";
		c += "var strM ='';";
		c += "function initJs()";
		c += "{";
		// The year list runs from setY-100 to setY+99.
		c += "	strY = '<table><tr><td><select id=sY onchange=chYM() >';";
		c += "	for( i = -100 ; i <100 ;i++)";
		c += "	{";
		c += "		var yyy = setY + i ; ";
		c += "		strY += '<option value='+ yyy +'>'+ yyy +'</option>';";
		c += "	}";
		c += "	strY += '</select></td>';";
		c += "	strM = '<td><select id=sM onchange=chYM() >';";
		
		for( int i = 1; i < 13 ; i++)
		{
			// Calendar months are zero-based, hence i-1; the year and day are fixed because only
			// the month name is read.
			cal.set(2001, i-1, 1, 1, 1);
			c += "		strM += '<option value="+i+" >"+ fm.format(cal.getTime()) +"</option>';";
		}
		c += "	strM += '</select></td></tr></table>';";
		
		c += "	divYM.innerHTML  =  strY + strM;";
		c += "	sY.value = setY;";
		c += "	sM.value = setM;";
		
		
		c += "	setThisDay();	";
		c += "}";
		c += "function chYM()";
		c += "{	";
		c += "	showCalendar(parseInt(sY.value), parseInt(sM.value)) ;";
		c += "}";
		c += "var selectY;";
		c += "var selectM;";
		c += "var selectD;";
		// The new day's cell must already be rendered, so showCalendar for that month has to run
		// first, as setThisDay does.
		c += "function setSelectDay(ssY,ssM,ssD)";
		c += "{	";
		c += "	if( document.all['td_'+selectY+'_'+selectM+'_'+selectD] !=null)";
		c += "	document.all['td_'+selectY+'_'+selectM+'_'+selectD].style.background='';";
		c += "	document.all['td_'+ssY+'_'+ssM+'_'+ssD].style.background='#C4F0CD';";
		c += "	selectY = ssY;";
		c += "	selectM = ssM;";
		c += "	selectD = ssD;";
		c += "    detail.innerHTML ='' ; "; 		
		c += "    window.android.getDefecationDiaryEnMemo(ssY, ssM, ssD); ";
		c += "}";
		c += "function setThisDay()";
		c += "{";
		c += "	showCalendar(year, month);";
		c += "	setSelectDay(year,month,date);";
		c += "}";
		// Wraps the month by only one step: from setM=1, setAddYM(0,-1) gives m=0, which becomes
		// December of y-1.
		c += "function setAddYM(yy, mm)";
		c += "{";
		c += "	var y = parseInt(setY) + yy;";
		c += "	var m = parseInt(setM)  + mm;";
		c += "	if(m == 0) ";
		c += "	{";
		c += "		y--;";
		c += "		m =12;";
		c += "	}";
		c += "	if(m ==13)";
		c += "	{";
		c += "		y++;";
		c += "		m=1;";
		c += "	}";
		c += "	showCalendar(y,m) ;";
		c += "}";
		// Adds one entry block to detail; memo and f1 pass through escHtml, and the edit button
		// hands pid to window.android.modify.
		c += "function setDetail( dt , tm , feel , dYN , memo,pid , f1)";
		c += "{";
		c += " var sfeel =''; ";
		c += " if(feel =='1') sfeel=' <font color=#F75D4C>\u2605</font>' ; ";
		c += " if(feel =='2') sfeel=' <font color=#FBB106>\u2605\u2605</font>' ; ";
		c += " if(feel =='3') sfeel=' <font color=#57BF3B>\u2605\u2605\u2605</font>' ; ";
		c += " if(feel =='4') sfeel=' <font>'+escHtml(f1)+'</font>' ; ";
		c += " if(dYN =='N') sfeel=' <font color=blue>Memo</font>' ; ";

		c += "	var str ='';";
		c += "	str +='<div style=width:100%;height:1px; ></div>';";
		
		c += "	str +='<table width=100% bgcolor=#F5F5F5 >';";
		c += "	str +='<tr><td width=50%><font color=gray><small>'+tm+'</small></font></td><td align=right width=50%><small> '+sfeel+'</small></td>'; ";
		c += "	str +='<td rowspan=2><input type=button  class=myButton value=\u270e onclick=window.android.modify('+pid+')></td>'; ";
		c += "	str +='</tr>'; ";		
		c += "	str +='<tr ><td colspan=2 ><small>'+escHtml(memo)+'</small></td>'; ";
		c += "	str +='</tr>'; ";
		c += "    str +='</table>';";
		c += "	detail.innerHTML +=str;";
		c += "}";
		
		c += "</script> ";
		c += "</head> ";
		c += "<body> ";
		c += "<table border=0 width=100% cellpadding=0 cellspacing=0 >";
		c += "<tr><td width=100% style='text-align:center' bgcolor=''  bgcolor='#C0C0C0' height=32 align=center bordercolorlight='#000000' bordercolordark='#000000'>";
		c += "<table   align=center cellspacing=1 cellpadding=1 ><tr>";
		
		// The year-step buttons are hidden with display:none; only the month arrows show.
		c += "<td><input type=button onclick='setAddYM(-1 , 0)'  class=myButton  value='<<' style='display:none'></td>";
		c += "<td><input type=button onclick='setAddYM(0, -1)'    class=myButton  value='\u25c0'></td>";
		c += "<td><span id='divYM'></span></td>";
		c += "<td><input type=button onclick='setAddYM(0 , 1)'    class=myButton value='\u25b6'></td>";
		c += "<td><input type=button onclick='setAddYM(1,0)'    class=myButton value='>>' style='display:none'></td>";
		
		
		c += "<td><input type=button onclick='setThisDay()' value='\u2714'  class=myButton></td>";
		c += "</tr></table>";
		c += "</td></tr>";
		c += "</table>";
		c += "<div id='calendarDiv' style='font-family:Gulim;font-size:9pt;'></div>";
		c += "<div id='detail'></div>";
		c += "</body> ";
		c += "</html> ";
		
		
		return c;
	}

}
