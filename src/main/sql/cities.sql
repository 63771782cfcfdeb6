-- City database of the app: `sqlite3 cities.db3 < cities.sql`, then gzip to assets/cities.db3.gz_1.
-- Tables as in CityDao/CountryDao getCreateSql; only the English city columns are filled here,
-- the other languages come from the language packs.
create table cities(_id integer primary key, latitude float,longitude float,population bigint,is_capital bool,country_id integer,en_name varchar(50),ru_name varchar(50),nl_name varchar(50),de_name varchar(50),fr_name varchar(50),sv_name varchar(50),it_name varchar(50),es_name varchar(50),pl_name varchar(50),vi_name varchar(50),pt_name varchar(50),en_wiki varchar(200),ru_wiki varchar(200),nl_wiki varchar(200),de_wiki varchar(200),fr_wiki varchar(200),sv_wiki varchar(200),it_wiki varchar(200),es_wiki varchar(200),pl_wiki varchar(200),vi_wiki varchar(200),pt_wiki varchar(200),en_sort integer,ru_sort integer,nl_sort integer,de_sort integer,fr_sort integer,sv_sort integer,it_sort integer,es_sort integer,pl_sort integer,vi_sort integer,pt_sort integer);
create table countries (_id integer primary key, ISO character(2),ISO3 character(3),capital varchar(50),capital_id integer,area integer,population integer,continent character(2),Currency_Code character(3),Currency_Name varchar(50),phone varchar(10),latitude float,longitude float,en_name varchar(50),ru_name varchar(50),nl_name varchar(50),de_name varchar(50),fr_name varchar(50),sv_name varchar(50),it_name varchar(50),es_name varchar(50),pl_name varchar(50),vi_name varchar(50),pt_name varchar(50),en_wiki varchar(200),ru_wiki varchar(200),nl_wiki varchar(200),de_wiki varchar(200),fr_wiki varchar(200),sv_wiki varchar(200),it_wiki varchar(200),es_wiki varchar(200),pl_wiki varchar(200),vi_wiki varchar(200),pt_wiki varchar(200),flag blob(3000),region integer);

insert into countries (_id, ISO, ISO3, capital, capital_id, area, population, continent, Currency_Code, Currency_Name, phone, latitude, longitude, en_name, ru_name, nl_name, de_name, fr_name, sv_name, it_name, es_name, pl_name, vi_name, pt_name, flag, region) values
(1, 'RU', 'RUS', 'Moscow', 1, 17098242, 146171015, 'EU', 'RUB', 'Ruble', '7', 60.0, 100.0, 'Russia', 'Россия', 'Rusland', 'Russland', 'Russie', 'Ryssland', 'Russia', 'Rusia', 'Rosja', 'Nga', 'Rússia', NULL, 1),
(2, 'DE', 'DEU', 'Berlin', 9, 357022, 83240525, 'EU', 'EUR', 'Euro', '49', 51.0, 9.0, 'Germany', 'Германия', 'Duitsland', 'Deutschland', 'Allemagne', 'Tyskland', 'Germania', 'Alemania', 'Niemcy', 'Đức', 'Alemanha', NULL, 1),
(3, 'FR', 'FRA', 'Paris', 18, 551695, 67750000, 'EU', 'EUR', 'Euro', '33', 46.0, 2.0, 'France', 'Франция', 'Frankrijk', 'Frankreich', 'France', 'Frankrike', 'Francia', 'Francia', 'Francja', 'Pháp', 'França', NULL, 1),
(4, 'IT', 'ITA', 'Rome', 24, 301340, 58850717, 'EU', 'EUR', 'Euro', '39', 42.83, 12.83, 'Italy', 'Италия', 'Italië', 'Italien', 'Italie', 'Italien', 'Italia', 'Italia', 'Włochy', 'Ý', 'Itália', NULL, 1),
(5, 'ES', 'ESP', 'Madrid', 29, 505990, 47615034, 'EU', 'EUR', 'Euro', '34', 40.0, -4.0, 'Spain', 'Испания', 'Spanje', 'Spanien', 'Espagne', 'Spanien', 'Spagna', 'España', 'Hiszpania', 'Tây Ban Nha', 'Espanha', NULL, 1),
(6, 'GB', 'GBR', 'London', 36, 242495, 67081000, 'EU', 'GBP', 'Pound', '44', 54.0, -2.0, 'United Kingdom', 'Великобритания', 'Verenigd Koninkrijk', 'Vereinigtes Königreich', 'Royaume-Uni', 'Storbritannien', 'Regno Unito', 'Reino Unido', 'Wielka Brytania', 'Vương quốc Anh', 'Reino Unido', NULL, 1),
(7, 'NL', 'NLD', 'Amsterdam', 41, 41543, 17590672, 'EU', 'EUR', 'Euro', '31', 52.5, 5.75, 'Netherlands', 'Нидерланды', 'Nederland', 'Niederlande', 'Pays-Bas', 'Nederländerna', 'Paesi Bassi', 'Países Bajos', 'Holandia', 'Hà Lan', 'Países Baixos', NULL, 2),
(8, 'SE', 'SWE', 'Stockholm', 44, 450295, 10452326, 'EU', 'SEK', 'Krona', '46', 62.0, 15.0, 'Sweden', 'Швеция', 'Zweden', 'Schweden', 'Suède', 'Sverige', 'Svezia', 'Suecia', 'Szwecja', 'Thụy Điển', 'Suécia', NULL, 2),
(9, 'PL', 'POL', 'Warsaw', 47, 312696, 37840001, 'EU', 'PLN', 'Zloty', '48', 52.0, 20.0, 'Poland', 'Польша', 'Polen', 'Polen', 'Pologne', 'Polen', 'Polonia', 'Polonia', 'Polska', 'Ba Lan', 'Polônia', NULL, 2),
(10, 'PT', 'PRT', 'Lisbon', 51, 92212, 10344802, 'EU', 'EUR', 'Euro', '351', 39.5, -8.0, 'Portugal', 'Португалия', 'Portugal', 'Portugal', 'Portugal', 'Portugal', 'Portogallo', 'Portugal', 'Portugalia', 'Bồ Đào Nha', 'Portugal', NULL, 2),
(11, 'BR', 'BRA', 'Brasilia', 52, 8515767, 203062512, 'SA', 'BRL', 'Real', '55', -10.0, -55.0, 'Brazil', 'Бразилия', 'Brazilië', 'Brasilien', 'Brésil', 'Brasilien', 'Brasile', 'Brasil', 'Brazylia', 'Brasil', 'Brasil', NULL, 3),
(12, 'VN', 'VNM', 'Hanoi', 58, 331212, 100300000, 'AS', 'VND', 'Dong', '84', 16.17, 107.83, 'Vietnam', 'Вьетнам', 'Vietnam', 'Vietnam', 'Viêt Nam', 'Vietnam', 'Vietnam', 'Vietnam', 'Wietnam', 'Việt Nam', 'Vietname', NULL, 3);

-- Wikipedia titles are the names with underscores for spaces.
update countries set en_wiki = replace(en_name, ' ', '_'), ru_wiki = replace(ru_name, ' ', '_'), nl_wiki = replace(nl_name, ' ', '_'), de_wiki = replace(de_name, ' ', '_'), fr_wiki = replace(fr_name, ' ', '_'), sv_wiki = replace(sv_name, ' ', '_'), it_wiki = replace(it_name, ' ', '_'), es_wiki = replace(es_name, ' ', '_'), pl_wiki = replace(pl_name, ' ', '_'), vi_wiki = replace(vi_name, ' ', '_'), pt_wiki = replace(pt_name, ' ', '_');

insert into cities (_id, latitude, longitude, population, is_capital, country_id, en_name, en_wiki) values
(1, 55.7558, 37.6173, 12655050, 1, 1, 'Moscow', 'Moscow'),
(2, 59.9386, 30.3141, 5384342, 0, 1, 'Saint Petersburg', 'Saint_Petersburg'),
(3, 56.8389, 60.6057, 1544376, 0, 1, 'Yekaterinburg', 'Yekaterinburg'),
(4, 55.7887, 49.1221, 1308660, 0, 1, 'Kazan', 'Kazan'),
(5, 54.9885, 73.3242, 1125695, 0, 1, 'Omsk', 'Omsk'),
(6, 52.2978, 104.2964, 617473, 0, 1, 'Irkutsk', 'Irkutsk'),
(7, 64.5401, 40.5433, 301199, 0, 1, 'Arkhangelsk', 'Arkhangelsk'),
(8, 56.3269, 44.0059, 1228199, 0, 1, 'Nizhny Novgorod', 'Nizhny_Novgorod'),
(9, 52.5200, 13.4050, 3677472, 1, 2, 'Berlin', 'Berlin'),
(10, 53.5511, 9.9937, 1906411, 0, 2, 'Hamburg', 'Hamburg'),
(11, 48.1351, 11.5820, 1512491, 0, 2, 'Munich', 'Munich'),
(12, 50.9375, 6.9603, 1084831, 0, 2, 'Cologne', 'Cologne'),
(13, 51.0504, 13.7373, 556227, 0, 2, 'Dresden', 'Dresden'),
(14, 51.3397, 12.3731, 601866, 0, 2, 'Leipzig', 'Leipzig'),
(15, 51.4556, 7.0116, 579432, 0, 2, 'Essen', 'Essen'),
(16, 50.7753, 6.0839, 249070, 0, 2, 'Aachen', 'Aachen'),
(17, 53.1435, 8.2146, 170389, 0, 2, 'Oldenburg', 'Oldenburg'),
(18, 48.8566, 2.3522, 2102650, 1, 3, 'Paris', 'Paris'),
(19, 43.2965, 5.3698, 873076, 0, 3, 'Marseille', 'Marseille'),
(20, 45.7640, 4.8357, 522250, 0, 3, 'Lyon', 'Lyon'),
(21, 43.6047, 1.4442, 504078, 0, 3, 'Toulouse', 'Toulouse'),
(22, 43.7102, 7.2620, 348085, 0, 3, 'Nice', 'Nice'),
(23, 47.2184, -1.5536, 320732, 0, 3, 'Nantes', 'Nantes'),
(24, 41.9028, 12.4964, 2746984, 1, 4, 'Rome', 'Rome'),
(25, 45.4642, 9.1900, 1371498, 0, 4, 'Milan', 'Milan'),
(26, 40.8518, 14.2681, 909048, 0, 4, 'Naples', 'Naples'),
(27, 38.1157, 13.3615, 630828, 0, 4, 'Palermo', 'Palermo'),
(28, 44.4056, 8.9463, 558745, 0, 4, 'Genoa', 'Genoa'),
(29, 40.4168, -3.7038, 3332035, 1, 5, 'Madrid', 'Madrid'),
(30, 41.3874, 2.1686, 1636193, 0, 5, 'Barcelona', 'Barcelona'),
(31, 39.4699, -0.3763, 807693, 0, 5, 'Valencia', 'Valencia'),
(32, 37.3891, -5.9845, 684234, 0, 5, 'Seville', 'Seville'),
(33, 43.2630, -2.9350, 346405, 0, 5, 'Bilbao', 'Bilbao'),
(34, 43.3614, -5.8494, 217552, 0, 5, 'Oviedo', 'Oviedo'),
(35, 38.3452, -0.4810, 349282, 0, 5, 'Alicante', 'Alicante'),
(36, 51.5072, -0.1276, 8866180, 1, 6, 'London', 'London'),
(37, 52.4862, -1.8904, 1144919, 0, 6, 'Birmingham', 'Birmingham'),
(38, 53.4808, -2.2426, 552000, 0, 6, 'Manchester', 'Manchester'),
(39, 55.9533, -3.1883, 506520, 0, 6, 'Edinburgh', 'Edinburgh'),
(40, 55.8642, -4.2518, 635640, 0, 6, 'Glasgow', 'Glasgow'),
(41, 52.3676, 4.9041, 921402, 1, 7, 'Amsterdam', 'Amsterdam'),
(42, 51.9244, 4.4777, 655468, 0, 7, 'Rotterdam', 'Rotterdam'),
(43, 51.4416, 5.4697, 238326, 0, 7, 'Eindhoven', 'Eindhoven'),
(44, 59.3293, 18.0686, 984748, 1, 8, 'Stockholm', 'Stockholm'),
(45, 57.7089, 11.9746, 604616, 0, 8, 'Gothenburg', 'Gothenburg'),
(46, 59.8586, 17.6389, 177074, 0, 8, 'Uppsala', 'Uppsala'),
(47, 52.2297, 21.0122, 1863056, 1, 9, 'Warsaw', 'Warsaw'),
(48, 50.0647, 19.9450, 804237, 0, 9, 'Krakow', 'Kraków'),
(49, 54.3520, 18.6466, 486022, 0, 9, 'Gdansk', 'Gdańsk'),
(50, 51.1079, 17.0385, 674079, 0, 9, 'Wroclaw', 'Wrocław'),
(51, 38.7223, -9.1393, 545796, 1, 10, 'Lisbon', 'Lisbon'),
(52, -15.7939, -47.8828, 2817381, 1, 11, 'Brasilia', 'Brasília'),
(53, -23.5505, -46.6333, 11451245, 0, 11, 'Sao Paulo', 'São_Paulo'),
(54, -22.9068, -43.1729, 6211423, 0, 11, 'Rio De Janeiro', 'Rio_de_Janeiro'),
(55, -12.9777, -38.5016, 2418005, 0, 11, 'Salvador', 'Salvador,_Bahia'),
(56, -8.0476, -34.8770, 1488920, 0, 11, 'Recife', 'Recife'),
(57, -5.7945, -35.2110, 751300, 0, 11, 'Natal', 'Natal,_Rio_Grande_do_Norte'),
(58, 21.0278, 105.8342, 8053663, 1, 12, 'Hanoi', 'Hanoi'),
(59, 10.8231, 106.6297, 8993082, 0, 12, 'Ho Chi Minh City', 'Ho_Chi_Minh_City'),
(60, 16.0544, 108.2022, 1134310, 0, 12, 'Da Nang', 'Da_Nang'),
(61, 39.2362, -8.6859, 29929, 0, 10, 'Santarem', 'Santarém,_Portugal'),
(62, -2.4431, -54.7083, 331937, 0, 11, 'Santarem', 'Santarém,_Pará');

-- en_sort: rank 0..N-1 in name order
update cities set en_sort = (select count(*) from cities c where c.en_name < cities.en_name);
create index index_en_sort ON cities(en_sort);
PRAGMA user_version = 24;
