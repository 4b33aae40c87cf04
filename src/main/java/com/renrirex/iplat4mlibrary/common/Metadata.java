/*
 * Builds a fixed EiInfo named "Metadata" with preset login parameters and three sync timestamps
 * set a week before the current time. It also adds four code/name or name-only lookup blocks: four
 * next-step choices, ten people, one common phrase and eight stock comments. Each call assembles a
 * new object from constants and the current clock, with no state shared between calls.
 */
package com.renrirex.iplat4mlibrary.common;

import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiBlockMeta;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiColumn;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class Metadata {

	public static EiInfo Create() {
		EiInfo resultInfo = new EiInfo();
		resultInfo.setName("Metadata");
		// The parameter.* keys carry constant values. The version key is spelled "clienidtversion"
		// here, so anything reading it must use that exact string.
		resultInfo.set("parameter.userid", "admin");
		resultInfo.set("parameter.password", "admin");
		resultInfo.set("parameter.deviceid", "android");
		resultInfo.set("parameter.clienttypeid", "android");
		resultInfo.set("parameter.clienidtversion",1);
		
		// Steps the calendar back seven days, and Calendar rolls across month boundaries. A call
		// at 09:30:00 on the 8th yields the 1st at 09:30:00, and a call on the 3rd lands in the
		// previous month.
		Calendar cale = Calendar.getInstance();
		cale.add(Calendar.DATE, -7);
		
		// Uses the same 24-hour pattern as LogUtil, for example a value such as 2000-01-01
		// 09:30:00.
		SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		resultInfo.set("last_permission_download", dft.format(cale.getTime()));
		
		// All three keys format the same Calendar, so they hold the same value.
		resultInfo.set("last_permission_sync_time_key",dft.format(cale.getTime()));
		resultInfo.set("last_report_download_time_key",dft.format(cale.getTime()));
		// Stored as the string "true", not as a Boolean object.
		resultInfo.set("is_deffrent_sync_time_key",Boolean.TRUE.toString());
		// The two intervals are stored as Integer values 1 and 2.
		resultInfo.set("normal_sync_interval",1);
		resultInfo.set("night_sync_interval",2);
		// Declares the code and name columns before any rows are added. addBlock returns the block
		// that receives the meta, and each later getBlock call must use the identical name
		// "nextstep".
		EiBlockMeta roleList = new EiBlockMeta();
		roleList.addMeta(new EiColumn("code"));
		roleList.addMeta(new EiColumn("name"));
		resultInfo.addBlock("nextstep").addBlockMeta(roleList);

		// A fresh map is built for every row, keyed by the declared column names.
		Map<String,Object> firstRowData = new HashMap<String,Object>();
		firstRowData.put("code", "Office-r1");
		firstRowData.put("name", "送办公室");
		resultInfo.getBlock("nextstep").addRow(firstRowData);
		 
		Map<String,Object> secondRowData = new HashMap<String,Object>();
		secondRowData.put("code", "Leader-r1");
		secondRowData.put("name", "阅件");
		resultInfo.getBlock("nextstep").addRow(secondRowData);
		
		Map<String,Object> ourthRowData = new HashMap<String,Object>();
		ourthRowData.put("code", "Leader-r2");
		ourthRowData.put("name", "批件");
		resultInfo.getBlock("nextstep").addRow(ourthRowData);
		
		Map<String,Object> fourthRowData = new HashMap<String,Object>();
		fourthRowData.put("code", "Leader-r3");
		fourthRowData.put("name", "抄报领导");
		resultInfo.getBlock("nextstep").addRow(fourthRowData);

		
		
		// The person block uses the same two-column layout. Its codes are kept as six-digit
		// strings, so leading zeros such as "029550" survive.
		EiBlockMeta personList = new EiBlockMeta();
		personList.addMeta(new EiColumn("code"));
		personList.addMeta(new EiColumn("name"));
		resultInfo.addBlock("person").addBlockMeta(personList);

		Map<String,Object> firstPerson = new HashMap<String,Object>();
		firstPerson.put("code", "029550");
		firstPerson.put("name", "人员甲  同志");
		resultInfo.getBlock("person").addRow(firstPerson);

		Map<String,Object> secondPerson = new HashMap<String,Object>();
		secondPerson.put("code", "046231");
		secondPerson.put("name", "人员乙  同志");
		resultInfo.getBlock("person").addRow(secondPerson);

		Map<String,Object> thirdPerson = new HashMap<String,Object>();
		thirdPerson.put("code", "013537");
		thirdPerson.put("name", "人员丙  同志");
		resultInfo.getBlock("person").addRow(thirdPerson);
		
		Map<String,Object> ourthPerson = new HashMap<String,Object>();
		ourthPerson.put("code", "045300");
		ourthPerson.put("name", "人员丁  同志");
		resultInfo.getBlock("person").addRow(ourthPerson);

		Map<String,Object> fifthPerson = new HashMap<String,Object>();
		fifthPerson.put("code", "029739");
		fifthPerson.put("name", "人员戊  同志");
		resultInfo.getBlock("person").addRow(fifthPerson);

		Map<String,Object> sixthPerson = new HashMap<String,Object>();
		sixthPerson.put("code", "011843");
		sixthPerson.put("name", "人员己  同志");
		resultInfo.getBlock("person").addRow(sixthPerson);
		
		Map<String,Object> seventhPerson = new HashMap<String,Object>();
		seventhPerson.put("code", "045639");
		seventhPerson.put("name", "人员庚  同志");
		resultInfo.getBlock("person").addRow(seventhPerson);

		Map<String,Object> firstPerson1 = new HashMap<String,Object>();
		firstPerson1.put("code", "100047");
		firstPerson1.put("name", "人员辛  同志");
		resultInfo.getBlock("person").addRow(firstPerson1);
		
		Map<String,Object> firstPerson2 = new HashMap<String,Object>();
		firstPerson2.put("code", "047723");
		firstPerson2.put("name", "人员壬  同志");
		resultInfo.getBlock("person").addRow(firstPerson2);
		
		Map<String,Object> firstPerson3 = new HashMap<String,Object>();
		firstPerson3.put("code", "047381");
		firstPerson3.put("name", "人员癸  同志");
		resultInfo.getBlock("person").addRow(firstPerson3);
		
		// The commonlanguage and commonviews blocks declare only a name column, so their rows
		// carry just a name.
		EiBlockMeta languageList = new EiBlockMeta();
		languageList.addMeta(new EiColumn("name"));
		resultInfo.addBlock("commonlanguage").addBlockMeta(languageList);

		Map<String,Object> languageData = new HashMap<String,Object>();
		languageData.put("name", "请");
		resultInfo.getBlock("commonlanguage").addRow(languageData);
		
		EiBlockMeta viewList = new EiBlockMeta();
		viewList.addMeta(new EiColumn("name"));
		resultInfo.addBlock("commonviews").addBlockMeta(viewList);

		Map<String,Object> commentData = new HashMap<String,Object>();
		commentData.put("name", "圈阅");
		resultInfo.getBlock("commonviews").addRow(commentData);
		Map<String,Object> commentData1 = new HashMap<String,Object>();
		commentData1.put("name", "拟同意");
		resultInfo.getBlock("commonviews").addRow(commentData1);
		Map<String,Object> commentData2 = new HashMap<String,Object>();
		commentData2.put("name", "同意");
		resultInfo.getBlock("commonviews").addRow(commentData2);
		Map<String,Object> commentData3 = new HashMap<String,Object>();
		commentData3.put("name", "阅知");
		resultInfo.getBlock("commonviews").addRow(commentData3);
		Map<String,Object> commentData4 = new HashMap<String,Object>();
		commentData4.put("name", "阅办");
		resultInfo.getBlock("commonviews").addRow(commentData4);
		Map<String,Object> commentData5 = new HashMap<String,Object>();
		commentData5.put("name", "阅研");
		resultInfo.getBlock("commonviews").addRow(commentData5);
		Map<String,Object> commentData6 = new HashMap<String,Object>();
		commentData6.put("name", "安排参加");
		resultInfo.getBlock("commonviews").addRow(commentData6);
		Map<String,Object> commentData7 = new HashMap<String,Object>();
		commentData7.put("name", "修改后报出");
		resultInfo.getBlock("commonviews").addRow(commentData7);
		

		// The object is returned without being cached, so changes a caller makes to it do not
		// reach later calls.
		return resultInfo;
	}
}
