-- Newer rows that the update server stand-in holds beyond the bundled database.
INSERT INTO data001 VALUES(33,'天気診断','0','1',0,0,'','name1','さんの心の天気は','17','です。','','','','','');
INSERT INTO data001 VALUES(34,'今日の星診断','1','1',1,0,'今日の','name1','さんを守るのは','18','です。','','','','','');
INSERT INTO item000001 VALUES(17,5,'晴れ','くもり','雨','雪','虹','','','','','');
INSERT INTO item000001 VALUES(18,4,'星','月','太陽','流れ星','','','','','','');
