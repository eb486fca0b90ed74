-- A newer diagnosis whose item 99 the server does not have.
INSERT INTO data001 VALUES(33,'欠けた診断','0','1',0,0,'','name1','さんは','99','です。','','','','','');
